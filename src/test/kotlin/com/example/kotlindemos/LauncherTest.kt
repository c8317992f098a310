/*
 * Checks that the launcher's default world radar fragment builds its whole layout and map, and
 * finishes loading with empty frame lists, when the servers point at a port nothing listens on.
 */
package com.example.kotlindemos

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radarserver.RadarServer
import java.time.Clock

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherShowsTheWorldRadarScreenWholeWhenNoServerAnswers() {
        // Starting and then stopping a server leaves a port with no listener, so every fetch
        // fails.
        val stopped = RadarServer.start(0, Clock.systemUTC()).apply { stop(0) }
        pointServersAt(stopped.address.port)
        val screen = launchApp().get().supportFragmentManager.findFragmentById(R.id.container) as RainViewTileFragment
        val view = screen.requireView()
        listOf(R.id.transparencySeekBar, R.id.TimeText, R.id.seekbarduration, R.id.cloud, R.id.ad_view, R.id.toolbar2)
            .forEach { assertNotNull(view.findViewById<View>(it)) }
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.map) is SupportMapFragment)
        waitLoaded(view)
        val map: GoogleMap = screen.field("mGoogleMap")
        assertTrue(map.uiSettings.isZoomControlsEnabled)
        // The failed fetch must leave all three lists empty rather than partly filled.
        assertEquals(listOf(0, 0, 0), listOf(screen.mTotalArrayList.size, screen.mTimeArrayList.size, screen.mUrlArrayList.size))
    }
}
