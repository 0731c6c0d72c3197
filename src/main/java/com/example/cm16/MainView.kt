/*
 * Builds an activity screen with a two-column grid and a full-screen overlay that holds a
 * horizontal pager of screenshots. The first grid cell is a header spanning both columns.
 * init(args) must run before any other method, because it sets the layout and fills the lateinit
 * view fields; calling success, error, openView or shouldBack earlier throws. success fills the
 * grid and may show a rate prompt, and error refreshes only the header. openView shows the overlay
 * at a page, and shouldBack hides it again.
 */
package com.example.cm16

import android.app.Activity
import android.app.AlertDialog
import android.content.Context.MODE_PRIVATE
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.cm16.adapter.AppAdapter
import com.example.cm16.adapter.MainAppAdapter
import com.example.cm16.adapter.MainData
import com.example.cm16.utils.AppExecutors
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import kotlin.random.Random

class MainView(val ac: Activity) {
    /**
     * Runs at construction, so the ad SDK is initialised before init(args) shows the splash.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StartAppSDK.init(ac, "YOUR_STARTAPP_APP_ID")
        }
    }

    /**
     * Set from AppExecutors.getStatus in init and cleared when the prompt is shown, so each init
     * allows at most one prompt.
     */
    private var showRateAlertDialog = false
    fun init(args: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StartAppAd.showSplash(
                ac, args,
                SplashConfig().setTheme(SplashConfig.Theme.ASHEN_SKY)
            )
        }
        ac.setContentView(R.layout.main_view)
        view = ac.findViewById(R.id.view)
        viewPager = ac.findViewById(R.id.viewpager)
        // Tapping any pager page hides the overlay again.
        viewPager.adapter = AppAdapter(R.layout.screen_view) {
            view.visibility = View.INVISIBLE
        }
        mainList = ac.findViewById(R.id.gridview)
        adapter = MainAppAdapter(this)
        // With two columns, position 0 takes both spans and every later item takes one. Positions
        // 1 and 2 therefore share the second row.
        val manager = GridLayoutManager(ac, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The header item spans both columns.
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0) 2 else 1
                }

            }
        }
        mainList.layoutManager = manager
        mainList.adapter = adapter
        // Read before AppExecutors.start(this) is called, so the flag is already set for any
        // success call after that.
        showRateAlertDialog = AppExecutors.getStatus(ac)
        AppExecutors.start(this)
    }

    fun success(items: List<MainData>) {
        adapter.setList(items)
        if (showRateAlertDialog)
            showUserPromptForRate()
    }

    /**
     * Refreshes only position 0, the header, which re-reads its values on bind; list items are
     * left as they are.
     */
    fun error() {
        adapter.notifyItemChanged(0)
    }

    /**
     * The index is a pager page, 0 to 4, because AppAdapter has five screenshots.
     */
    internal fun openView(index: Int) {
        view.visibility = View.VISIBLE
        viewPager.currentItem = index
    }

    private fun showUserPromptForRate() {
        // Cleared first so a later success call does not open a second dialog. The shown time is
        // then stored under POPUP_TIME.
        showRateAlertDialog = false
        ac.getSharedPreferences(AppExecutors.Application_Preferences, MODE_PRIVATE)
            .edit().putLong(AppExecutors.POPUP_TIME, System.currentTimeMillis()).apply()
        AlertDialog.Builder(ac)
            .setTitle("Do you like this Theme?")
            .setMessage("If you think that this theme deserves a higher rating,\nPlease give us the time to rate this theme with your encouraging words,Thanks:)")
            .setPositiveButton("Rate") { _, _ -> AppExecutors.rateFromPopup(ac) }
            .setNegativeButton("Not Now", null)
            .create()
            .show()
    }

    private lateinit var view: FrameLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var mainList: RecyclerView
    private lateinit var adapter: MainAppAdapter
    /**
     * Returns false when the overlay was visible and has just been hidden, and true otherwise. On
     * Lollipop and up, Random.nextInt(4) yields 0 to 3, and "<= 2" passes for 0, 1 and 2. So three
     * of four such back presses also call StartAppAd.onBackPressed.
     */
    fun shouldBack(): Boolean {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.INVISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Random.nextInt(4) <= 2
            )
                StartAppAd.onBackPressed(ac)
            return false
        }
        return true
    }
}
