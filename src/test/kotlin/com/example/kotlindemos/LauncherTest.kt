package com.example.kotlindemos

import android.view.View
import android.widget.ProgressBar
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherShowsTheWorldRadarScreenWhole() {
        val screen = launchApp().supportFragmentManager.findFragmentById(R.id.container) as RainViewTileFragment
        val view = screen.requireView()
        listOf(R.id.transparencySeekBar, R.id.TimeText, R.id.seekbarduration, R.id.cloud, R.id.ad_view, R.id.toolbar2)
            .forEach { assertNotNull(view.findViewById<View>(it)) }
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.map) is SupportMapFragment)
        val spinner = view.findViewById<ProgressBar>(R.id.progress_circular)
        idleUntil { spinner.visibility == View.INVISIBLE }
        val map: GoogleMap = screen.field("mGoogleMap")
        assertTrue(map.uiSettings.isZoomControlsEnabled)
        assertEquals(5f, map.cameraPosition.zoom)
    }
}
