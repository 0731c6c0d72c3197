package com.example.cm16

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start in its host, Robolectric (see README); not part of the test run. Launches Screen
 * against the catalogue at -Dthemes.url and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class ShowScreen {
    @Test
    fun show() {
        // launch() waits about five seconds for the load to end, then fails if it has not.
        val screen = launch()
        println("Rating: ${screen.text(R.id.tv_ratings)}")
        println("Downloads: ${screen.text(R.id.tv_downloads)}")
        println("Button: ${screen.text(R.id.bt_action)}")
        screen.titles().forEach { println("Theme: $it") }
    }
}
