/*
 * Sets up the Fresco image pipeline once when the application process starts, before any activity
 * can request images.
 */
package com.solrifen.hanging.monkey.theme

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ImagePipelineConfig.newBuilder(applicationContext)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .experiment()
            .setNativeCodeDisabled(true)
            .build().apply {
                Fresco.initialize(this@App, this)
            }
    }
}
