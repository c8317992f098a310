/*
 * Checks the first load of each radar screen against RadarServer under the fixed clock from
 * WithRadarServer. It covers the time label, the frame bar, the hidden progress spinner and the
 * starting frame's overlay, identified by tile URL or image width. It then covers a list with a
 * single frame, a server that is down, and a Thai preload whose oldest image is missing.
 */
package com.example.kotlindemos

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.TileOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radarserver.RadarServer
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.atomic.AtomicInteger

// Job 1 on each screen, opened from the launcher, against the stand-in radar server.
@RunWith(RobolectricTestRunner::class)
class LoadFramesTest : WithRadarServer() {
    /**
     * Every screen starts with the bar at progress 6, meaning frame frames - 7, because the bar
     * counts back from the newest frame.
     */
    private fun assertShown(view: View, label: String, frames: Int) {
        assertEquals(label, view.findViewById<TextView>(R.id.TimeText).text.toString())
        val bar = view.findViewById<SeekBar>(R.id.seekbarduration)
        assertEquals(frames - 1, bar.max)
        assertEquals(6, bar.progress)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.progress_circular).visibility)
    }

    private fun radarUrl(screen: Any): String {
        val radar: TileOverlay = screen.field("mRadarTiles")
        assertTrue(screen.field<GoogleMap>("mGoogleMap").overlays.contains(radar))
        return tileUrl(radar)!!
    }

    private fun assertWorldRadar(screen: Any, view: View) {
        // The 16 frames are RadarServer's 13 past frames plus 3 nowcast frames. Frame 9 is 08:30
        // UTC, which the label shows as 17:30 Tokyo time.
        assertShown(view, "12. 16 (Wed) 17: 30", 16)
        val (coverage, cloud) = listOf<TileOverlay>(screen.field("mCoverageTile"), screen.field("mCloudTile"))
        assertEquals(0.9f, coverage.transparency)
        assertEquals("https://tilecache.rainviewer.com/v2/satellite/${epoch("09:00")}/512/3/1/2/0/0_0.png", tileUrl(cloud))
        assertFalse(cloud.isVisible)
        // Coverage, cloud and radar are the map's only three overlays.
        assertEquals(3, screen.field<GoogleMap>("mGoogleMap").overlays.size)
        assertEquals("https://tilecache.rainviewer.com/v2/radar/${epoch("08:30")}/512/3/1/2/5/1_1.png", radarUrl(screen))
    }

    private fun assertThaiImage(o: Opened) {
        assertShown(o.view, "12. 16 (Wed) 16: 50", 12)
        // Frame 5 of 12 is 07:50 UTC. Its image is identified by width, since RadarServer makes
        // each frame's picture a different width.
        assertEquals(servedWidth(epoch("07:50")), o.overlay())
        // The radar image starts fully opaque at 0.0, while coverage keeps 0.9.
        assertEquals(listOf(0.0f, 0.9f), o.transparencies())
    }

    @Test
    fun worldRadarActivityLoadsItsFrames() {
        val (screen, view) = openFromLauncher(R.id.world_activity)
        assertWorldRadar(screen, view)
    }

    @Test
    fun worldRadarFragmentLoadsItsFrames() {
        val (screen, view) = openFromLauncher(R.id.world)
        assertWorldRadar(screen, view)
    }

    @Test
    fun japanNowcastLoadsItsFrames() {
        val (screen, view) = openFromLauncher(R.id.japan)
        assertShown(view, "12. 16 (Wed) 18: 00", 18)
        assertEquals(
            "https://www.jma.go.jp/bosai/jmatile/data/nowc/20261216090000/none/20261216090000/surf/hrpns/3/1/2.png",
            radarUrl(screen)
        )
    }

    @Test
    fun thaiRadarPreloadedShowsTheImageOfItsFrame() {
        assertThaiImage(openFromLauncher(R.id.thai))
    }

    @Test
    fun thaiRadarOnDemandShowsTheImageOfItsFrame() {
        assertThaiImage(openFromLauncher(R.id.thai2))
    }

    @Test
    fun aListShorterThanSevenFramesStartsAtItsOldest() {
        // This separate server serves one-frame lists. With fewer than seven frames, the start
        // index clamps to frame 0.
        val oneFrame = oneFrameServer()
        pointServersAt(oneFrame.address.port)
        screens.forEach { button ->
            val o = openFromLauncher(button)
            assertEquals(1, o.times.size)
            o.showsFrame(0)
        }
        oneFrame.stop(0)
    }

    @Test
    fun aFailedFetchLeavesTheListsEmptyAndEveryControlHarmless() {
        // With the server stopped, every fetch fails. Each control is then used on the empty
        // lists, and none of them may throw.
        server.stop(0)
        screens.forEach { button ->
            val o = openFromLauncher(button)
            shadowOf(o.frameBar).onSeekBarChangeListener.onStopTrackingTouch(o.frameBar)
            listOf(R.id.forward, R.id.backward).forEach(o::click)
            o.view.findViewById<SeekBar>(R.id.transparencySeekBar).progress = 40
            o.view.findViewById<CheckBox>(R.id.cloud)?.performClick() // J has none
            if (o.thai) o.click(R.id.play)
            // Lets timers and background work run their course before checking that the lists are
            // still empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            idleUntil(1) { false }
            if (o.thai) o.click(R.id.play)
            assertEquals(listOf(0, 0), listOf(o.times.size, o.screen.field<ArrayList<String>>("mUrlArrayList").size))
        }
    }

    @Test
    fun thaiRadarPreloadedFailsItsLoadWhenAFrameImageDoesNotCome() {
        // Its server moves on ten minutes after the list, so the oldest listed frame's image is gone.
        val requests = AtomicInteger()
        // requests counts every request this server receives. Only the first, the list fetch,
        // reads the base time, and every image request sees a clock ten minutes later.
        val movingOn = RadarServer.start(0, object : Clock() {
            override fun instant() =
                Instant.parse("2026-12-16T09:03:00Z").plusSeconds(if (requests.getAndIncrement() == 0) 0L else 600L)
            override fun getZone() = ZoneOffset.UTC
            override fun withZone(zone: ZoneId) = this
        })
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            .putString("server_radar_images", "http://127.0.0.1:${movingOn.address.port}").commit()
        val o = openFromLauncher(R.id.thai)
        // The missing image fails the whole preload, leaving no frames and no ground overlay.
        assertEquals(0, o.times.size)
        assertTrue(o.map.overlays.none { it is GroundOverlay })
        movingOn.stop(0)
    }
}
