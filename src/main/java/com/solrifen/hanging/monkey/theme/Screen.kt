/*
 * Activity that hands its setup and back-press handling to a MainView built from itself.
 */
package com.solrifen.hanging.monkey.theme

import android.app.Activity
import android.os.Bundle
import com.example.cm16.MainView

class Screen : Activity() {
    lateinit var themeUi: MainView
    override fun onCreate(savedInstanceState: Bundle?) {
        themeUi = MainView(this)
        super.onCreate(savedInstanceState)
        themeUi.init(savedInstanceState)
    }

    override fun onBackPressed() {
        // A false result swallows the back press, leaving the activity open.
        if (themeUi.shouldBack()) {
            super.onBackPressed()
        }
    }
}
