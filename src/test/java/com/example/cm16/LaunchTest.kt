/*
 * Launches Screen against the sample catalogue and checks the header's rating, downloads, button
 * label and five screenshots, and the grid's titles in catalogue order.
 */
package com.example.cm16

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchShowsHeaderAndGrid() {
        val server = serve(sample)
        val screen = launch()
        server.stop(0)
        assertEquals("4.6", screen.text(R.id.tv_ratings))
        assertEquals("10000+", screen.text(R.id.tv_downloads))
        // No launcher is installed here, so the label carries the (Ad) suffix.
        assertEquals("Apply Theme (Ad)", screen.text(R.id.bt_action))
        assertEquals(5, screen.header().findViewById<RecyclerView>(R.id.app_screenshots).adapter!!.itemCount)
        assertEquals(listOf("Pink Blossom", "Neon City", "Autumn Leaves", "Deep Ocean"), screen.titles())
    }
}
