package com.example.cm16

import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.cm16.utils.AppExecutors
import com.solrifen.hanging.monkey.theme.Screen
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sample catalogue that the stand-in server in stubs/ serves. */
val sample = File("stubs/themes/main.json").readText()

/** The launcher that the sample catalogue's "main" names. */
const val launcher = "org.example.launcher"

val cache get() = File(RuntimeEnvironment.getApplication().cacheDir, "main.json")

fun install(pack: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    .installPackage(PackageInfo().apply { packageName = pack })

fun offline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)
    as ConnectivityManager).setActiveNetworkInfo(null)

/** Serves [body] with [status] on loopback and points the app's catalogue address at it. */
fun serve(body: String, status: Int = 200): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val bytes = body.toByteArray()
            // A length of 0, as an empty body gives, makes HttpServer use chunked encoding.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
        System.setProperty("themes.url", "http://127.0.0.1:${address.port}/themes/main.json")
    }

/** Runs the main looper until the catalogue load that the screen started has ended. */
fun awaitLoaded() {
    // Reads the private static flag by reflection, because the load runs off the main thread.
    val running = AppExecutors::class.java.getDeclaredField("running").apply { isAccessible = true }
    // 500 rounds with a 10 ms sleep each give at least 5 seconds before the test fails.
    repeat(500) {
        // Runs the results that the load posted to the main looper before the flag is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        if (!running.getBoolean(null)) return
        Thread.sleep(10)
    }
    fail("the catalogue never arrived")
}

/** Launches Screen as Android does and waits for its catalogue. */
fun launch(): Screen = Robolectric.buildActivity(Screen::class.java).setup().get().also { awaitLoaded() }

fun Screen.grid(): RecyclerView = findViewById(R.id.gridview)

/**
 * The header is adapter position 0 of the grid, so it scrolls with the items.
 */
fun Screen.header(): View = grid().findViewHolderForAdapterPosition(0)!!.itemView

fun Screen.click(id: Int) = header().findViewById<View>(id).performClick()

fun Screen.text(id: Int): String = header().findViewById<TextView>(id).text.toString()

/**
 * Starts at 1 to skip the header. An item that is not laid out has no holder, so the !! throws.
 */
fun Screen.titles(): List<String> = (1 until grid().adapter!!.itemCount).map {
    grid().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString()
}
