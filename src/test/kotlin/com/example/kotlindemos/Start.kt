package com.example.kotlindemos

import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Starts the app as its users do, from the launcher, on the Robolectric host, and prints what its
// first screen shows once it has loaded. Not a test: run it with mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val screen = launchApp().supportFragmentManager.findFragmentById(R.id.container) as RainViewTileFragment
        val view = screen.requireView()
        idleUntil { view.findViewById<View>(R.id.progress_circular).visibility == View.INVISIBLE }
        println("World radar: time ${view.findViewById<TextView>(R.id.TimeText).text}, " +
                "${screen.mTimeArrayList.size} frames")
    }
}
