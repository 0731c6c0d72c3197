package com.solrifen.hanging.monkey.theme

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Fresco is configured before any view can request an image, because initialize runs once
        // here at process start with this pipeline.
        ImagePipelineConfig.newBuilder(applicationContext)
            .setMemoryChunkType(1)
            .setImageTranscoderType(1)
            .experiment()
            .setNativeCodeDisabled(true)
            .build().apply {
                Fresco.initialize(this@App, this)
            }
    }
}
