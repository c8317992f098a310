package com.example.kotlindemos

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radarserver.RadarServer
import java.time.Clock

// Starts the stand-in radar server, points the app's server settings at it, starts the app as its
// users do, from the launcher, on the Robolectric host, and prints what its first screen shows
// once it has loaded. Not a test: run it with mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val server = RadarServer.start(0, Clock.systemUTC())
        pointServersAt(server.address.port)
        val screen = launchApp().get().supportFragmentManager.findFragmentById(R.id.container) as RainViewTileFragment
        val view = screen.requireView()
        waitLoaded(view)
        println("World radar: time ${view.findViewById<TextView>(R.id.TimeText).text}, " +
                "${screen.mTimeArrayList.size} frames")
        server.stop(0)
    }
}
