/*
 * Loads a list of theme entries from a remote JSON feed, caches the raw text in the app's cache
 * directory, and falls back to that copy when the fetch fails or the device is offline. The parsed
 * list goes to a MainView on the main thread. While parsing, it also records a launcher package
 * and activity, which openApply later uses to send this app's package to that launcher or to open
 * the launcher's store page. Shared preferences hold timestamps and a counter that decide when the
 * rating popup may show. Background work runs on a single-thread disk executor or a three-thread
 * network pool, and results return through a main-looper handler.
 */
package com.example.cm16.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Base64
import com.example.cm16.MainView
import com.example.cm16.adapter.MainData
import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AppExecutors {
    /**
     * Preference keys for the last rating tap time, the rating tap count and the last successful
     * launcher apply time; getStatus reads them, rateFromPopup and openApply write them.
     */
    private const val RATE_MILLIS = "rettime"
    private const val RATE_COUNT = "retcount"
    private const val THEME_APPLY_MILLIS = "aplytime"
    const val Application_Preferences = "pref"
    /**
     * getStatus only reads this key; nothing in this object writes it.
     */
    const val POPUP_TIME = "sowtime"
    /**
     * Set before any work is dispatched and cleared inside each main-thread callback, so a second
     * start call is ignored while a load is pending.
     */
    private var running = false
    /**
     * Both stay empty until handleResponse decodes a two-part "main" value; hasLauncher and
     * openApply treat a blank package as no known launcher.
     */
    private var launcherPackage = ""
    private var launcherClass = ""
    private val diskIO: Executor = Executors.newSingleThreadExecutor()
    private val networkIO: Executor = Executors.newFixedThreadPool(3)
    private val mainThread: Executor = MainThreadExecutor()
    /**
     * Missing keys read as 0, so on a fresh install lastInstall equals lastShown and the result is
     * false until openApply records an apply. After that it needs enough time since the last
     * rating tap and more than 300000 ms, five minutes, since the last popup.
     */
    internal fun getStatus(ac: Activity): Boolean {
        val prefs = ac.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE)
        val lastInstall = prefs.getLong(THEME_APPLY_MILLIS, 0)
        val lastRate = prefs.getLong(RATE_MILLIS, 0)
        val lastShown = prefs.getLong(POPUP_TIME, 0)
        val rateCount = prefs.getInt(RATE_COUNT, 0)
        if (lastInstall > lastShown) {
            // Up to three rating taps the wait is 900000 ms, fifteen minutes; from the fourth it
            // grows with the count, e.g. rateCount 4 gives 4*5 = 20 hours.
            val timeDiff = if (rateCount > 3) ((rateCount * 5) * DateUtils.HOUR_IN_MILLIS) else 900000L
            if ((System.currentTimeMillis() - lastRate) > timeDiff) {
                if ((System.currentTimeMillis() - lastShown) > 300000L) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Raising the count makes getStatus wait longer before the next popup; the store page opened
     * is this app's own.
     */
    internal fun rateFromPopup(ac: Activity) {
        val prefs = ac.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE)
        prefs.edit().putLong(RATE_MILLIS, System.currentTimeMillis()).putInt(RATE_COUNT, (prefs.getInt(RATE_COUNT, 0)) + 1).apply()
        openApp(ac, ac.packageName)
    }

    fun start(ui: MainView) {
        if (running) {
            return
        }
        running = true
        // The cache file is rewritten after every non-empty fetch and read whenever the fetch
        // yields nothing or there is no connection.
        val file = File(ui.ac.cacheDir, "main.json")
        if (ui.ac.internetConnection()) {
            networkIO.execute {
                var resp = ""
                try {
                    // A system property can override the feed address; any failure leaves resp
                    // empty, which sends the code to the cached copy.
                    resp = URL(System.getProperty("themes.url", "http://203.0.113.10/themes/main.json")).readText()
                } catch (e: Exception) {

                }
                if (resp.isEmpty()) {
                    if (file.exists()) {
                        try {
                            resp = file.readText()
                        } catch (e: Exception) {

                        }
                    }
                } else {
                    try {
                        // Only non-empty responses are written, so a failed fetch never overwrites
                        // a good cached feed.
                        file.writeText(resp)
                    } catch (e: Exception) {

                    }
                }
                if (resp.isNotEmpty()) {
                    // Parsing runs on the worker thread; only the UI callback is posted to the
                    // main thread.
                    val data: List<MainData> = handleResponse(ui.ac, resp)
                    mainThread.execute {
                        running = false
                        // An empty list covers invalid JSON, a missing "themes" array, or every
                        // listed theme being installed or being this app.
                        if (data.isEmpty()) {
                            ui.error()
                        } else {
                            ui.success(data)
                        }
                    }
                } else {
                    mainThread.execute {
                        running = false
                        ui.error()
                    }
                }
            }
        } else {
            // Offline with no cache the flag is cleared and neither success nor error is called.
            if (file.exists()) {
                diskIO.execute {
                    var resp = ""
                    try {
                        resp = file.readText()
                    } catch (e: Exception) {

                    }
                    if (resp.isNotEmpty()) {
                        val data: List<MainData> = handleResponse(ui.ac, resp)
                        mainThread.execute {

                            running = false
                            if (data.isEmpty()) {
                                ui.error()
                            } else {
                                ui.success(data)
                            }
                        }
                    } else {
                        mainThread.execute {

                            running = false
                            ui.error()
                        }
                    }
                }
            } else {
                running = false
            }
        }
    }

    internal var dlCount = 500
    internal var rating = 4.8f
    /**
     * Returns the themes the user has not installed, newest first, and as side effects updates the
     * launcher fields and the dlCount and rating values for this app's own entry.
     */
    private fun handleResponse(context: Context, apiResult: String): ArrayList<MainData> {
        val list: ArrayList<MainData> = ArrayList()
        val response: JSONObject = try {
            JSONObject(apiResult)
        } catch (j: Exception) {
            return list
        }
        // "main" carries the launcher's package and activity as "package:class"
        try {
            // The value is Base64-decoded and kept only if it splits into exactly two parts, e.g.
            // "a.b:a.b.Main" gives package a.b and class a.b.Main, while "a:b:c" is ignored and
            // leaves earlier values; a missing key is swallowed so themes still parse.
            val content = String(Base64.decode(response.getString("main"), Base64.DEFAULT))
            if (content.contains(":")) {
                val parts = content.split(":")
                if (parts.size == 2) {
                    launcherPackage = parts[0]
                    launcherClass = parts[1]
                }
            }
        } catch (s: Exception) {}
        val pack = context.packageName
        val themes: JSONArray = try {
            // Without a "themes" array the empty list is returned, and start reports that as an
            // error.
            response.getJSONArray("themes")
        } catch (s: Exception) {
            return list
        }
        run {
            var x = 0
            val xMax = themes.length()
            while (x < xMax) {
                try {
                    // A non-object element or a theme that fails to parse is skipped, and the loop
                    // moves on to the next index.
                    val thisObject: JSONObject? = try {
                        themes.getJSONObject(x)
                    } catch (j: JSONException) {
                        null
                    }
                    thisObject?.let {
                        val local: MainData? = try {
                            parseTheme(it)
                        } catch (c: JSONException) {
                            null
                        }
                        local?.let{
                            // This app's own entry is never listed; it only supplies the download
                            // count and rating shown elsewhere.
                            if (local.packageName == pack) {
                                dlCount = local.downloads
                                rating = local.rating
                            } else {
                                try {
                                    // Themes already installed on the device are left out.
                                    if (!context.queryPackage(local.packageName)) {
                                        list.add(local)
                                    }
                                } catch (j: JSONException) {}
                            }
                        }
                    }
                } catch (b: Exception) {
                    // Any other exception ends the loop but keeps the entries gathered so far.
                    break
                }
                x += 1
            }
        }
        try {
            if (list.size > 1) {
                // The comparator returns 1 when first is older, so larger times come first: times
                // 5, 9, 7 become 9, 7, 5.
                list.sortWith { first, next -> if (first.time < next.time) 1 else if (first.time > next.time) -1 else 0 }
            }
        } catch (e: Exception) {}
        return list
    }

    fun parseTheme(json: JSONObject): MainData {
        val name = json.optString("name", "")
        val url = json.optString("urlThumb", "")
        val packageName = json.optString("packageName", "")
        val downloads = json.optInt("downloads", 500)
        val rating = json.optDouble("rating", 4.8).toFloat()
        // With no default given, a missing time reads as 0, so such entries sort last.
        val time = json.optLong("time")
        return MainData(name, url, packageName, downloads, rating, time)
    }

    /**
     * True only when the feed named a launcher and that package is installed.
     */
    fun hasLauncher(context: Context): Boolean {
        return launcherPackage.isNotBlank() && (context.queryPackage(launcherPackage))
    }

    /**
     * Three outcomes: launch the known, installed launcher; offer its store page if it is missing;
     * or, if no launcher is known, show an error dialog, which offers a reload when offline.
     */
    fun openApply(view: MainView) {
        val ac = view.ac
        if (launcherPackage.isNotBlank()) {
            val packName = launcherPackage
            if (ac.queryPackage(packName)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setClassName(packName, launcherClass)
                    // The launcher receives this app's package under the "package" extra, and the
                    // apply time is stored only after startActivity returns without throwing.
                    intent.putExtra("package", ac.packageName)
                    ac.startActivity(intent)
                    ac.getSharedPreferences(Application_Preferences, Context.MODE_PRIVATE).edit().putLong(THEME_APPLY_MILLIS, System.currentTimeMillis()).apply()
                } catch (e: Exception) {
                }
            } else {
                AlertDialog.Builder(ac)
                        .setTitle("We can not find supported Launcher in phone")
                        .setMessage("Oh,You don't seem to have suitable Launcher app installed in your mobile\nWill you install this same launcher,if so I can redirect to the Play store?")
                        .setPositiveButton("Yes") { _, _ ->
                            openApp(ac, packName)
                        }
                        .setNegativeButton("No", null)
                        .create()
                        .show()
            }
        } else {
            if (ac.internetConnection()) {
                AlertDialog.Builder(ac)
                        .setTitle("Oops!!It seems an error has occurred")
                        .setMessage("We can't locate an supported launcher installed on your smartphone\nTry again later")
                        .setPositiveButton("Ok", null)
                        .create()
                        .show()
            } else {
                AlertDialog.Builder(ac)
                        .setTitle("Oops!!It seems an error has occurred")
                        .setMessage("We're unable to find an supported launcher installed on your smartphone\nPlease connect to the internet at once and try to reload it once again")
                        .setPositiveButton("Reload") { _, _ -> start(view) }
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show()
            }
        }
    }

    /**
     * Tries the store app's market scheme first; if no activity handles it, startActivity throws
     * and the web details page is opened instead; a second failure is ignored.
     */
    fun openApp(ac: Activity, packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            ac.startActivity(intent)
        } catch (b: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                ac.startActivity(intent)
            } catch (e: Exception) {

            }
        }
    }

    fun openPrivacy(ac: Activity) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/privacy.html"))
            ac.startActivity(intent)
        } catch (p: Exception) {

        }
    }

    internal fun deleteApp(ac: Activity) {
        try {
            // ACTION_DELETE on this app's own package asks the system to show its uninstall
            // confirmation; the user decides.
            val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:${ac.packageName}"))
            ac.startActivity(intent)
        } catch(p: Exception) {
            
        }
    }

    fun openShare(ac: Activity) {
        try {
            // The message embeds this app's store link built from its package name.
            val msg = "Hey!!\nI've got this unique themes to decorate my phone, you should try it once, it's free on Google Play, Download Now https://play.google.com/store/apps/details?id=${ac.packageName}"
            val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, msg)
            ac.startActivity(Intent.createChooser(shareIntent, "Share using..."))
        } catch (c: Exception) {

        }
    }

    /**
     * Posts each command to a handler on the main looper, so callbacks run on the UI thread in the
     * order they were posted.
     */
    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }

    }
}

/**
 * On API 23 and newer, true only if the active network has cellular, Wi-Fi or Ethernet transport;
 * older versions use activeNetworkInfo.isConnected; any exception, such as a null manager, leaves
 * false.
 */
fun Context.internetConnection(): Boolean {
    var connection = false
    try {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = manager!!.getNetworkCapabilities(manager.activeNetwork)
            if (capabilities != null) {
                connection = when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        true
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        true
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        } else {
            connection = manager!!.activeNetworkInfo?.isConnected ?: false
        }
    } catch (e: Exception) {
        
    }
    return connection
}

fun Context.queryPackage(pack: String): Boolean {
    return try {
        // getPackageInfo throws when the package is not installed, so reaching the next line means
        // it is present.
        packageManager.getPackageInfo(pack, 0)
        true
    } catch (e: Exception) {
        false
    }
}
