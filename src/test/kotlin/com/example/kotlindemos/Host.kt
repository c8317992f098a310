package com.example.kotlindemos

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.UrlTileProvider
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import radarserver.RadarServer
import java.net.InetSocketAddress
import java.net.URL
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.util.Locale
import java.util.TimeZone
import javax.imageio.ImageIO

// The host's part, as a device would do it: install the manifest's Picasso provider, start the
// launcher, and run the main looper while the screens' IO work comes back.
fun launchApp(): ActivityController<MainActivity> {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun idleUntil(seconds: Int = 30, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > deadline) return done()
        Thread.sleep(10)
    }
}

fun waitLoaded(view: View) {
    val loaded = idleUntil { view.findViewById<View>(R.id.progress_circular).visibility == View.INVISIBLE }
    check(loaded) { "timed out" }
}

// Points every screen's server setting at the stand-in radar server on this machine.
fun pointServersAt(port: Int) {
    val editor = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
    listOf("server_weather_maps", "server_rainviewer", "server_jma", "server_radar_images", "server_tiles")
        .forEach { editor.putString(it, "http://127.0.0.1:$port") }
    editor.commit()
}

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T =
    javaClass.getDeclaredField(name).run { isAccessible = true; get(this@field) as T }

fun tileUrl(overlay: Any, x: Int = 1, y: Int = 2, zoom: Int = 3) =
    ((overlay as TileOverlay).tileProvider as UrlTileProvider).getTileUrl(x, y, zoom)?.toString()

// A radar screen opened from the launcher (activity or fragment), its view and the controller of
// the activity it lives in.
data class Opened(val screen: Any, val view: View, val host: ActivityController<out Activity>) {
    val index get() = screen.field<Int>("index")
    val times get() = screen.field<ArrayList<String>>("mTimeArrayList")
    val map get() = screen.field<GoogleMap>("mGoogleMap")
    val label get() = view.findViewById<TextView>(R.id.TimeText).text.toString()
    val frameBar: SeekBar get() = view.findViewById(R.id.seekbarduration)
    val thai get() = screen is LocalRainFragment || screen is LocalRainFragment2
    val toolbar: Toolbar get() = view.findViewById(R.id.toolbar2)

    fun transparencies() = map.overlays.map { (it as? GroundOverlay)?.transparency ?: (it as TileOverlay).transparency }

    // What shows the current frame: the radar tile URL, or the Thai ground image's width.
    fun overlay(): String = if (thai) screen.field<GroundOverlay>("groundOverlay").image.bitmap.width.toString()
    else tileUrl(screen.field("mRadarTiles"))!!

    // Presses an arrow, refresh or play: W1 has image buttons, the fragments a toolbar menu.
    fun click(id: Int) {
        if (screen is RainViewTileActivity) view.findViewById<View>(id).performClick()
        else toolbar.menu.performIdentifierAction(id, 0)
    }

    // Presses it and lets the screen's work come back.
    fun press(id: Int, expected: (Int) -> String) {
        click(id)
        idleUntil(5) { runCatching { overlay() == expected(index) }.getOrDefault(false) }
    }
}

val screens = listOf(R.id.world_activity, R.id.world, R.id.japan, R.id.thai, R.id.thai2)

// Opens a screen with the launcher's button once the first screen has loaded, and waits until
// the opened screen has loaded too.
fun openFromLauncher(button: Int): Opened {
    val launcher = launchApp()
    waitLoaded(launcher.get().findViewById(R.id.container))
    while (shadowOf(launcher.get()).nextStartedActivity != null) continue // what earlier screens started
    launcher.get().findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val intent = shadowOf(launcher.get()).nextStartedActivity
    val opened = if (intent == null) {
        val fragment = launcher.get().supportFragmentManager.findFragmentById(R.id.container)!!
        Opened(fragment, fragment.requireView(), launcher)
    } else {
        val activity = Robolectric.buildActivity(
            Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        Opened(activity.get(), activity.get().window.decorView, activity)
    }
    waitLoaded(opened.view)
    return opened
}

// The stand-in radar server at 2026-12-16 09:03 UTC with the app's settings pointed at it; the
// app shows times in Tokyo time.
abstract class WithRadarServer {
    lateinit var server: HttpServer

    @Before
    fun startServer() {
        Locale.setDefault(Locale.US)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        server = RadarServer.start(0, Clock.fixed(Instant.parse("2026-12-16T09:03:00Z"), ZoneOffset.UTC))
        pointServersAt(server.address.port)
    }

    @After
    fun stopServer() = server.stop(0)

    fun epoch(utc: String) = Instant.parse("2026-12-16T$utc:00Z").epochSecond

    fun servedWidth(time: Any) =
        ImageIO.read(URL("http://127.0.0.1:${server.address.port}/radarthai/$time.png")).width.toString()

    // What should show frame k, worked out from the screen's own lists.
    fun Opened.overlayFor(k: Int): String = when (screen) {
        is JapanTileFragment ->
            "https://www.jma.go.jp/bosai/jmatile/data/nowc/${screen.mUrlArrayList[k]}/surf/hrpns/3/1/2.png"
        is LocalRainFragment, is LocalRainFragment2 -> servedWidth(screen.field<ArrayList<String>>("mTotalArrayList")[2 * k])
        else -> "https://tilecache.rainviewer.com${screen.field<ArrayList<String>>("mUrlArrayList")[k]}/512/3/1/2/5/1_1.png"
    }

    fun Opened.press(id: Int) = press(id) { overlayFor(it) }

    fun Opened.showsFrame(k: Int) {
        idleUntil(5) { label == times[k] && overlay() == overlayFor(k) } // L2 fetches its image first
        assertEquals(k, index)
        assertEquals(times[k], label)
        assertEquals(times.size - 1 - k, frameBar.progress)
        assertEquals(overlayFor(k), overlay())
    }

    // A radar server whose lists hold one frame each, at 09:00 UTC; it hands images on to the
    // stand-in.
    fun oneFrameServer(): HttpServer {
        val t = epoch("09:00")
        val lists = mapOf(
            "weather-maps.json" to """{"radar":{"past":[{"time":$t,"path":"/v2/radar/$t"}],"nowcast":[]},""" +
                    """"satellite":{"infrared":[{"time":$t,"path":"/v2/satellite/$t"}]}}""",
            "targetTimes_N3.json" to """[{"basetime":"20261216090000","validtime":"20261216090000"}]""",
            "radar.json" to """[{"time":$t,"path":"/radarthai/$t.png"},{"time":$t,"path":"/radarthai/$t.png"}]""",
        )
        return HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val body = lists[path.substringAfterLast('/')]?.toByteArray()
                    ?: URL("http://127.0.0.1:${server.address.port}$path").readBytes()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }
}
