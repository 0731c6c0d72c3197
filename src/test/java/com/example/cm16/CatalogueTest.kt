/*
 * Checks how Screen fills the grid from the catalogue: online, with a failing server, offline and
 * with a reply lacking "themes". Titles are read from the grid after its header, and all holds the
 * sample's order.
 */
package com.example.cm16

import com.example.cm16.utils.AppExecutors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val all = listOf("Pink Blossom", "Neon City", "Autumn Leaves", "Deep Ocean")

    @Test
    fun onlineLoadLeavesInstalledOutSortsNewestFirstAndCaches() {
        // An installed theme is left out of the grid, and the reply is cached verbatim in
        // main.json.
        install("org.example.theme.neon")
        val server = serve(sample)
        val screen = launch()
        server.stop(0)
        assertEquals(listOf("Pink Blossom", "Autumn Leaves", "Deep Ocean"), screen.titles())
        assertEquals(sample, cache.readText())
    }

    @Test
    fun failingServerFallsBackToCache() {
        cache.writeText(sample)
        // The server answers HTTP 500 with an empty body, so the titles come from the cache.
        val server = serve("", 500)
        val screen = launch()
        server.stop(0)
        assertEquals(all, screen.titles())
    }

    @Test
    fun offlineShowsCacheOrNothing() {
        val server = serve(sample)
        offline()
        assertEquals(emptyList<String>(), launch().titles())
        cache.writeText(sample)
        assertEquals(all, launch().titles())
        server.stop(0)
    }

    @Test
    fun replyWithoutThemesKeepsItemsAndRefreshesHeader() {
        val server = serve(sample)
        val screen = launch()
        server.stop(0)
        install(launcher)
        val bare = serve(JSONObject(sample).apply { remove("themes") }.toString())
        // Restarts the load by hand; the header updates while the shown items stay.
        AppExecutors.start(screen.themeUi)
        awaitLoaded()
        bare.stop(0)
        assertEquals("Apply Theme", screen.text(R.id.bt_action))
        assertEquals(all, screen.titles())
    }
}
