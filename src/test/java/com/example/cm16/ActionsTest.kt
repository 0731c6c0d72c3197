/*
 * Drives Screen under Robolectric against a loopback HTTP server serving the sample catalogue.
 * JUnit builds a new instance for each test, so each test gets its own server, which is stopped
 * afterwards. Tests launch the screen, click views in the grid's header or items, then check the
 * started intent, the latest alert dialog or the "pref" preferences. Dialog button listeners run
 * from the main looper, so yes() idles it before any check.
 */
package com.example.cm16

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.cm16.utils.AppExecutors
import com.solrifen.hanging.monkey.theme.Screen
import com.startapp.sdk.ads.banner.bannerstandard.CloseableLayout
import com.startapp.sdk.ads.banner.bannerstandard.CloseableLayoutRunnable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    /**
     * Created with the instance, before any launch, so serve() has already pointed themes.url at
     * this server.
     */
    private val server = serve(sample)
    private val own = "com.solrifen.hanging.monkey.theme"

    @After
    fun stop() = server.stop(0)

    /**
     * Each call consumes the oldest recorded intent not yet read, so intents are read in the order
     * they were started.
     */
    private fun Screen.started(): Intent = shadowOf(this).nextStartedActivity

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /** Presses the latest dialog's positive button; its listener runs from the main looper. */
    private fun yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pagerOpensTappedScreenshotAndHides() {
        val screen = launch()
        val overlay = screen.findViewById<View>(R.id.view)
        val pager = screen.findViewById<ViewPager2>(R.id.viewpager)
        val strip = screen.header().findViewById<RecyclerView>(R.id.app_screenshots)
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Runs the queued main-looper tasks so the overlay and pager reflect the tap before the
        // checks.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(2, pager.currentItem)
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(View.INVISIBLE, overlay.visibility)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // With the overlay reopened from strip item 1, the first back press only hides it and the
        // second finishes the activity.
        screen.onBackPressed()
        assertEquals(View.INVISIBLE, overlay.visibility)
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun applyStartsInstalledLauncherAndRecordsTime() {
        // The launcher is registered before launch, so the header offers "Apply Theme" and the
        // click starts the launcher's ApplyThemeActivity with this app's package as "package".
        install(launcher)
        val screen = launch()
        assertEquals("Apply Theme", screen.text(R.id.bt_action))
        screen.click(R.id.bt_action)
        val intent = screen.started()
        assertEquals("$launcher.ApplyThemeActivity", intent.component!!.className)
        assertEquals(own, intent.getStringExtra("package"))
        assertTrue(screen.getSharedPreferences("pref", 0).getLong("aplytime", 0) > 0)
    }

    @Test
    fun applyWithoutLauncherAsksToInstallIt() {
        val screen = launch()
        screen.click(R.id.bt_action)
        // Confirming the install question opens the launcher's market: store page.
        yes()
        assertEquals(Uri.parse("market://details?id=$launcher"), screen.started().data)
    }

    @Test
    fun applyWithUnknownLauncherShowsErrorOnlineAndReloadsOffline() {
        val screen = launch()
        // launcherPackage is not public, so reflection overwrites the static field; the click then
        // shows a dialog whose positive button reads Ok.
        AppExecutors::class.java.getDeclaredField("launcherPackage").apply { isAccessible = true }.set(null, "")
        screen.click(R.id.bt_action)
        assertEquals("Ok", dialog().getButton(AlertDialog.BUTTON_POSITIVE).text)
        install(launcher)
        // With the launcher installed and no network, confirming starts a reload, and awaitLoaded
        // waits for it before the label is checked.
        offline()
        screen.click(R.id.bt_action)
        yes()
        awaitLoaded()
        assertEquals("Apply Theme", screen.text(R.id.bt_action))
    }

    @Test
    fun ratePromptShowsOnceAfterApplyAndRates() {
        install(launcher)
        // Applying stores "aplytime", so the next launch shows the rating prompt.
        launch().click(R.id.bt_action)
        val screen = launch()
        assertEquals("Do you like this Theme?", shadowOf(dialog()).title)
        yes()
        val prefs = screen.getSharedPreferences("pref", 0)
        assertTrue(prefs.getLong("rettime", 0) > 0)
        assertEquals(1, prefs.getInt("retcount", 0))
        assertEquals(Uri.parse("market://details?id=$own"), screen.started().data)
        // Clearing the recorded dialog lets the null check below mean the third launch showed no
        // prompt.
        ShadowAlertDialog.reset()
        launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /** Launches with the given times (ms ago) of the last apply, prompt and rating; true if it prompts. */
    private fun prompts(applied: Long, shown: Long, rated: Long, count: Int): Boolean {
        val now = System.currentTimeMillis()
        // commit writes synchronously, so launch() reads these values; each key stores now minus
        // its offset, e.g. applied = 60000 is one minute ago.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putLong("aplytime", now - applied)
            .putLong("sowtime", now - shown).putLong("rettime", now - rated).putInt("retcount", count).commit()
        ShadowAlertDialog.reset()
        launch()
        return ShadowAlertDialog.getLatestAlertDialog() != null
    }

    @Test
    fun ratePromptFollowsItsTimingRules() {
        // One minute in ms. In the first case the prompt (30 min ago) came after the apply (60 min
        // ago); the last two compare 600 min (10 h) and 1260 min (21 h) with a 20-hour gap at a
        // count of 4.
        val min = 60000L
        assertFalse("already shown since the apply", prompts(60 * min, 30 * min, 6000 * min, 0))
        assertFalse("shown under 5 minutes ago", prompts(1 * min, 2 * min, 6000 * min, 0))
        assertFalse("rated 4 times, last under 20 hours ago", prompts(1 * min, 6000 * min, 600 * min, 4))
        assertTrue("rated 4 times, last over 20 hours ago", prompts(1 * min, 6000 * min, 1260 * min, 4))
    }

    @Test
    fun gridItemOpensItsStorePageOrTheWebPage() {
        val screen = launch()
        // Grid position 0 is the header, so 1 and 2 are catalogue items; while activities go
        // unchecked, the market: intent is simply recorded.
        screen.grid().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Uri.parse("market://details?id=org.example.theme.blossom"), screen.started().data)
        // From here startActivity throws for an intent no activity resolves, so the market: URI
        // fails and the screen falls back to the web page, which the browser entry below resolves.
        shadowOf(screen.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.example.theme.neon"))
        shadowOf(screen.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        screen.grid().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(web.data, screen.started().data)
    }

    @Test
    fun privacyOpensItsPage() {
        val screen = launch()
        screen.click(R.id.tv_privacy)
        assertEquals(Uri.parse("https://developer.example/privacy.html"), screen.started().data)
    }

    @Test
    fun shareOffersTheStoreLink() {
        val screen = launch()
        screen.click(R.id.shear)
        // The share text travels inside the chooser as its EXTRA_INTENT.
        val chooser = screen.started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=$own"))
    }

    @Test
    fun rateButtonOpensOwnStorePage() {
        val screen = launch()
        screen.click(R.id.ret)
        assertEquals(Uri.parse("market://details?id=$own"), screen.started().data)
    }

    @Test
    fun deleteAsksToUninstallOwnPackage() {
        val screen = launch()
        screen.click(R.id.dilit)
        val intent = screen.started()
        assertEquals(Intent.ACTION_DELETE, intent.action)
        assertEquals(Uri.parse("package:$own"), intent.data)
    }

    @Test
    fun closeableLayoutRunnableOpensItsDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = CloseableLayout(activity)
        // Posting and idling runs the runnable on the main looper; the layout should then be the
        // content of a showing dialog.
        Handler(Looper.getMainLooper()).post(CloseableLayoutRunnable(layout))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertSame(ShadowDialog.getLatestDialog().window!!.decorView, layout.rootView)
    }
}
