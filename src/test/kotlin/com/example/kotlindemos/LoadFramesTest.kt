package com.example.kotlindemos

import android.view.View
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

// Job 1 on each screen, opened from the launcher, against the stand-in radar server.
@RunWith(RobolectricTestRunner::class)
class LoadFramesTest : WithRadarServer() {
    private fun assertShown(view: View, label: String, frames: Int) {
        assertEquals(label, view.findViewById<TextView>(R.id.TimeText).text.toString())
        val bar = view.findViewById<SeekBar>(R.id.seekbarduration)
        assertEquals(frames - 1, bar.max)
        assertEquals(6, bar.progress)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.progress_circular).visibility)
    }

    private fun radarUrl(screen: Any): String {
        val radar: TileOverlay = screen.field("mMoonTiles")
        assertTrue(screen.field<GoogleMap>("mGoogleMap").overlays.contains(radar))
        return tileUrl(radar)!!
    }

    private fun assertWorldRadar(screen: Any, view: View) {
        assertShown(view, "12. 16 (Wed) 17: 30", 16)
        val (coverage, cloud) = listOf<TileOverlay>(screen.field("mCoverageTile"), screen.field("mCloudTile"))
        assertEquals(0.9f, coverage.transparency)
        assertEquals("https://tilecache.rainviewer.com/v2/satellite/${epoch("09:00")}/512/3/1/2/0/0_0.png", tileUrl(cloud))
        assertFalse(cloud.isVisible)
        assertEquals(3, screen.field<GoogleMap>("mGoogleMap").overlays.size)
        assertEquals("https://tilecache.rainviewer.com/v2/radar/${epoch("08:30")}/512/3/1/2/5/1_1.png", radarUrl(screen))
    }

    private fun assertThaiImage(screen: Any, view: View) {
        assertShown(view, "12. 16 (Wed) 16: 50", 12)
        val overlay: GroundOverlay = screen.field("groundOverlay")
        assertEquals(servedWidth(epoch("07:50")), overlay.image.bitmap.width.toString())
        val overlays = screen.field<GoogleMap>("mGoogleMap").overlays
        assertEquals(listOf(0.0f, 0.9f), overlays.map { (it as? GroundOverlay)?.transparency ?: (it as TileOverlay).transparency })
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
        val (screen, view) = openFromLauncher(R.id.thai)
        assertThaiImage(screen, view)
    }

    @Test
    fun thaiRadarOnDemandShowsTheImageOfItsFrame() {
        val (screen, view) = openFromLauncher(R.id.thai2)
        assertThaiImage(screen, view)
    }
}
