/*
 * Exercises the radar screens' controls against the RadarServer that WithRadarServer starts with a
 * fixed clock. Each test opens screens through openFromLauncher, then drives seek bars, arrows,
 * refresh, play, the cloud box and the host lifecycle while running the main looper. Afterwards it
 * checks indexes, labels, overlays, transparencies and saved preferences. The helpers read the
 * screens' private fields by reflection, so these tests depend on those field names as well as on
 * behaviour. Some tests stop the server, grant permissions or change the locale partway through,
 * and rely on the base class's @Before and @After to set things up again for the next test.
 */
package com.example.kotlindemos

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.TileOverlay
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

// Jobs 2 to 12 on every screen that offers them, opened from the launcher, against the stand-in
// radar server.
@RunWith(RobolectricTestRunner::class)
class JobsTest : WithRadarServer() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Pairs each overlay with its ground image, or null for tile overlays. Comparing two snapshots
     * therefore catches both a replaced overlay object and a swapped image, which is how a clamped
     * arrow press is shown to change nothing.
     */
    private fun Opened.snapshot() = map.overlays.map { it to (it as? GroundOverlay)?.image }

    @Test
    fun frameSeekBarMovesTheLabelWhileDraggingAndTheOverlayOnRelease() = screens.forEach { button ->
        val o = openFromLauncher(button)
        // The listener is taken from the shadow so that touch start and touch stop can be fired by
        // hand, the way a drag would fire them.
        val listener = shadowOf(o.frameBar).onSeekBarChangeListener
        val before = o.overlay()
        listener.onStartTrackingTouch(o.frameBar)
        // Setting the progress fires onProgressChanged. The bar counts back from the newest frame,
        // so with 16 frames, progress 2 means frame 13.
        o.frameBar.progress = 2
        assertEquals(o.times[o.times.size - 3], o.label)
        // While the drag lasts, only the label follows the bar. The overlay must still show the
        // frame from before the drag.
        assertEquals(before, o.overlay())
        // Only the release loads the overlay for the new frame.
        listener.onStopTrackingTouch(o.frameBar)
        o.showsFrame(o.times.size - 3)
    }

    @Test
    fun arrowsStepOneFrameAndClampAtBothEndsWithoutReloading() = screens.forEach { button ->
        val o = openFromLauncher(button)
        // The start index is whatever the screen chose after loading: frame size - 7 when there
        // are at least seven frames.
        val start = o.index
        o.press(R.id.forward)
        o.showsFrame(start + 1)
        o.press(R.id.backward)
        o.showsFrame(start)
        // This steps to the newest frame. One more forward press must then leave the frame, the
        // overlays and their images untouched.
        repeat(o.times.size - 1 - start) { o.press(R.id.forward) }
        val atNewest = o.snapshot()
        o.press(R.id.forward)
        o.showsFrame(o.times.size - 1)
        assertEquals(atNewest, o.snapshot())
        // From the newest frame, size - 1 backward presses reach frame 0.
        repeat(o.times.size - 1) { o.press(R.id.backward) }
        val atOldest = o.snapshot()
        o.press(R.id.backward)
        o.showsFrame(0)
        assertEquals(atOldest, o.snapshot())
    }

    @Test
    fun refreshFetchesTheListAgainAndRebuildsTheOverlays() = screens.forEach { button ->
        val o = openFromLauncher(button)
        val frames = o.times.size
        o.press(R.id.forward)
        // toList copies the overlays present before the refresh, so later checks compare against
        // that earlier set.
        val old = o.map.overlays.toList()
        o.click(R.id.refresh)
        shadowOf(Looper.getMainLooper()).idle() // its fetch is under way when refresh is pressed again
        // This second refresh lands while the first is still in flight. Afterwards the list must
        // keep its old length, neither doubled nor emptied.
        o.press(R.id.refresh)
        waitLoaded(o.view)
        // Gives a late duplicate fetch up to a second to change the list before its size is
        // checked.
        idleUntil(1) { o.times.size != frames }
        assertEquals(frames, o.times.size)
        // A refresh puts the screen back at its starting frame, size - 7, even though forward was
        // pressed before it.
        o.showsFrame(o.times.size - 7)
        assertEquals(old.size, o.map.overlays.size)
        // Every overlay is a new object after the rebuild, and none survives from before the
        // refresh.
        assertTrue(o.map.overlays.none { it in old })
    }

    @Test
    fun aFailedRefreshLeavesTheWorldRadarOverlaysAnsweringTiles() =
        listOf(R.id.world_activity, R.id.world).forEach { button ->
            val o = openFromLauncher(button)
            server.stop(0)
            o.click(R.id.refresh)
            waitLoaded(o.view)
            // The failed refresh empties the frame list, yet all three tile overlays still answer
            // with a URL for a tile.
            assertEquals(0, o.times.size)
            assertEquals(3, o.map.overlays.mapNotNull { tileUrl(it) }.size)
            // Restarts the server and repoints the settings at it for the next screen in the loop.
            // @After stops the last one.
            startServer()
        }

    @Test
    fun transparencyBarSetsTheOverlaysAndIsKeptWhereTheyAreRebuilt() = screens.forEach { button ->
        val o = openFromLauncher(button)
        // Progress 40 gives every layer except coverage a transparency of 0.4, while coverage
        // keeps 0.9. The list follows the map's overlay order, so its shape differs per screen.
        val expected = when {
            o.thai -> listOf(0.4f, 0.9f)
            o.screen is JapanTileFragment -> listOf(0.9f, 0.4f)
            else -> listOf(0.9f, 0.4f, 0.4f)
        }
        o.view.findViewById<SeekBar>(R.id.transparencySeekBar).progress = 40
        assertEquals(expected, o.transparencies())
        // Stepping a frame must keep the value on the layer that now shows that frame.
        o.press(R.id.forward)
        assertEquals(expected, o.transparencies())
        if (o.screen !is LocalRainFragment) { // the only screen that doesn't reapply it on refresh
            o.press(R.id.refresh)
            waitLoaded(o.view)
            assertEquals(expected, o.transparencies())
        }
    }

    @Test
    fun cloudBoxShowsTheSatelliteLayerAndKeepsItAcrossRebuilds() =
        listOf(R.id.world_activity, R.id.world).forEach { button ->
            val o = openFromLauncher(button)
            val box = o.view.findViewById<CheckBox>(R.id.cloud)
            // Ticking the box makes the satellite tile overlay visible.
            box.performClick()
            assertTrue(o.screen.field<TileOverlay>("mCloudTile").isVisible)
            o.press(R.id.refresh)
            waitLoaded(o.view)
            // The field is read again because the rebuild replaces the cloud overlay object.
            val cloud = o.screen.field<TileOverlay>("mCloudTile")
            // The new cloud layer must be on the map and must keep the box's ticked state.
            assertTrue(cloud in o.map.overlays && cloud.isVisible)
            box.performClick()
            assertFalse(cloud.isVisible)
        }

    @Test
    fun playStepsAFrameEveryTickWrapsToTheFirstAndPauses() =
        listOf(R.id.thai to 500L, R.id.thai2 to 300L).forEach { (button, tick) ->
            val o = openFromLauncher(button)
            val play = o.toolbar.menu.findItem(R.id.play)
            val looper = shadowOf(Looper.getMainLooper())
            o.toolbar.menu.performIdentifierAction(R.id.refresh, 0)
            // Play is pressed while the refresh is still loading, so the next assertion expects
            // the icon to still show play.
            o.toolbar.menu.performIdentifierAction(R.id.play, 0) // ignored while loading
            waitLoaded(o.view)
            assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(play.icon).createdFromResId)
            val start = o.index
            o.press(R.id.play)
            assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(play.icon).createdFromResId)
            // One millisecond short of a tick, the frame must not have moved.
            looper.idleFor(Duration.ofMillis(tick - 1))
            assertEquals(start, o.index)
            for (k in start + 1 until o.times.size) {
                // The first step needs only the remaining 1 ms; each later step needs a full tick.
                looper.idleFor(Duration.ofMillis(if (k == start + 1) 1 else tick))
                o.showsFrame(k)
            }
            // From the newest frame, one more tick wraps playback to frame 0.
            looper.idleFor(Duration.ofMillis(tick))
            o.showsFrame(0)
            o.press(R.id.play)
            assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(play.icon).createdFromResId)
            // Two ticks let any step already scheduled run before the paused index is read. After
            // that, later ticks must not move the frame.
            looper.idleFor(Duration.ofMillis(2 * tick))
            val paused = o.index
            looper.idleFor(Duration.ofMillis(3 * tick))
            assertEquals(paused, o.index)
            o.press(R.id.play) // and leave the screen while it plays
            // Switching to the Japan fragment replaces the playing screen, so its timer must stop
            // and the index must stay put.
            o.host.get().findViewById<View>(R.id.japan).performClick()
            looper.idle()
            val left = o.index
            looper.idleFor(Duration.ofMillis(3 * tick))
            assertEquals(left, o.index)
        }

    @Test
    fun cameraIsSavedOnIdleAndRestoredRoundedAtTheNextStart() {
        // For each screen this gives the preference key suffix and the default latitude and
        // longitude. The two world screens share one suffix.
        val keysAndDefaults = listOf(
            R.id.world_activity to listOf("", "37.0", "127.6"), R.id.world to listOf("", "37.0", "127.6"),
            R.id.japan to listOf("3", "36.11", "138.71"),
            R.id.thai to listOf("2", "10.0", "103.0"), R.id.thai2 to listOf("2", "10.0", "103.0"),
        )
        val prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE)
        fun saved(suffix: String) = listOf("latitude", "longitude", "zoom").map { prefs.getString("center_$it$suffix", null) }
        fun camera(button: Int) = openFromLauncher(button).map.cameraPosition
            .run { listOf(target.latitude.toString(), target.longitude.toString(), zoom.toString()) }
        for ((button, keys) in keysAndDefaults) {
            val (suffix, lat, lng) = keys
            // On a first start with nothing saved, the camera uses the defaults at zoom 5.0. Once
            // the camera goes idle, it saves those values as strings.
            assertEquals(listOf(lat, lng, "5.0"), camera(button))
            assertEquals(listOf(lat, lng, "5.0"), saved(suffix))
        }
        for ((button, keys) in keysAndDefaults) {
            val suffix = keys[0]
            prefs.edit().putString("center_latitude$suffix", "12.5").putString("center_longitude$suffix", "101.25")
                .putString("center_zoom$suffix", "5.6").commit()
            // A saved zoom of 5.6 comes back as 6.0, because restoring rounds the zoom, while
            // latitude and longitude come back exactly as saved.
            assertEquals(listOf("12.5", "101.25", "6.0"), camera(button))
        }
    }

    @Test
    fun mapSetupAppliesSettingsStyleAndTheMyLocationLayerWhenPermitted() = listOf(false, true).forEach { permitted ->
        if (permitted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        screens.forEach { button ->
            val o = openFromLauncher(button)
            val ui = o.map.uiSettings
            assertTrue(
                listOf(ui.isZoomControlsEnabled, ui.isMyLocationButtonEnabled, ui.isCompassEnabled,
                    ui.isIndoorLevelPickerEnabled, ui.isMapToolbarEnabled, ui.isZoomGesturesEnabled,
                    ui.isScrollGesturesEnabled, ui.isTiltGesturesEnabled, ui.isRotateGesturesEnabled).all { it }
            )
            // A map style is applied on every screen except the world radar activity and the
            // LocalRainFragment screen.
            assertEquals(o.screen !is RainViewTileActivity && o.screen !is LocalRainFragment, o.map.mapStyle != null)
            assertEquals(permitted, o.map.isMyLocationEnabled)
        }
    }

    @Test
    fun worldRadarActivityAsksForLocationWithItsRationale() {
        val request = shadowOf(openFromLauncher(R.id.world_activity).screen as Activity).lastRequestedPermission
        assertEquals(123, request.requestCode)
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), request.requestedPermissions)
        // Once a rationale is flagged as needed, the next open shows a dialog whose message is the
        // app's location string.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        openFromLauncher(R.id.world_activity)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(app.getString(R.string.location), message.text.toString())
    }

    @Test
    fun adsFollowTheScreenLifecycle() = screens.forEach { button ->
        val o = openFromLauncher(button)
        val banner = o.view.findViewById<AdView>(R.id.ad_view)
        // The banner must have been loaded exactly once while the screen opened.
        assertEquals(1, banner.loads)
        assertFalse(o.screen.field<Boolean>("mAdIsLoading")) // the interstitial load has ended
        assertNull(o.screen.field<InterstitialAd?>("mInterstitialAd"))
        if (o.screen is RainViewTileActivity) assertNull(o.screen.nativeAd)
        // Pausing and resuming the host must pause and resume the banner, and pausing, stopping
        // and destroying the host must destroy it.
        o.host.pause()
        assertTrue(banner.isPaused)
        o.host.resume()
        assertFalse(banner.isPaused)
        o.host.pause().stop().destroy()
        assertTrue(banner.isDestroyed)
    }

    @Test
    fun tileUrlsUseAsciiDigitsAndThaiCoverageFollowsItsZoomRule() {
        // By default, an Arabic locale formats numbers with non-ASCII digits. The tile URLs must
        // still carry ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        val tiles = "https://tilecache.rainviewer.com"
        // The world screens list coverage, satellite and radar tiles for x 12, y 7 and zoom 4. The
        // radar tile is the frame shown at start, 08:30 UTC.
        for (button in listOf(R.id.world_activity, R.id.world)) {
            assertEquals(
                listOf("$tiles/v2/coverage/0/512/4/12/7/0/0_0.png", "$tiles/v2/satellite/${epoch("09:00")}/512/4/12/7/0/0_0.png",
                    "$tiles/v2/radar/${epoch("08:30")}/512/4/12/7/5/1_1.png"),
                openFromLauncher(button).map.overlays.map { tileUrl(it, 12, 7, 4) }
            )
        }
        assertEquals(
            listOf("$tiles/v2/coverage/0/512/4/12/7/0/0_0.png",
                "https://www.jma.go.jp/bosai/jmatile/data/nowc/20261216090000/none/20261216090000/surf/hrpns/4/12/7.png"),
            openFromLauncher(R.id.japan).map.overlays.map { tileUrl(it, 12, 7, 4) }
        )
        // Each case maps (x, y, zoom) to its expected URL. At zoom 4, (12, 7) gets its own tile
        // and (11, 7) falls back to tile 0,0. At zoom 5, x 24 to 25 with y 14 to 15 pass and the
        // rest fall back. Zoom 3 falls back, and zoom 6 gets no tile at all.
        val own = { z: Int, x: Int, y: Int -> "$tiles/v2/coverage/0/512/$z/$x/$y/0/0_0.png" }
        val cases = mapOf(
            Triple(12, 7, 4) to own(4, 12, 7), Triple(11, 7, 4) to own(4, 0, 0),
            Triple(24, 14, 5) to own(5, 24, 14), Triple(25, 15, 5) to own(5, 25, 15),
            Triple(26, 14, 5) to own(5, 0, 0), Triple(24, 16, 5) to own(5, 0, 0),
            Triple(3, 2, 3) to own(3, 0, 0), Triple(48, 28, 6) to null,
        )
        for (button in listOf(R.id.thai, R.id.thai2)) {
            // Each Thai screen has exactly one tile overlay, the coverage layer, so single fails
            // if there are more.
            val coverage = openFromLauncher(button).map.overlays.single { it is TileOverlay }
            assertEquals(cases.values.toList(), cases.keys.map { (x, y, z) -> tileUrl(coverage, x, y, z) })
        }
    }
}
