/*
 * Sets up the launcher screen. On a fresh start it puts the world radar fragment into the
 * container. Each button then either swaps another radar fragment into that container or starts
 * the world radar activity.
 */
package com.example.kotlindemos

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

// The launcher: shows the world radar fragment at start and opens each radar screen.
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        // When there is a saved state, the fragment manager restores the shown fragment itself. So
        // only a fresh start adds the default screen, and recreation keeps whichever screen was
        // showing.
        if (savedInstanceState == null) show(RainViewTileFragment())
        findViewById<View>(R.id.world_activity).setOnClickListener {
            startActivity(Intent(this, RainViewTileActivity::class.java))
        }
        findViewById<View>(R.id.world).setOnClickListener { show(RainViewTileFragment()) }
        findViewById<View>(R.id.japan).setOnClickListener { show(JapanTileFragment()) }
        findViewById<View>(R.id.thai).setOnClickListener { show(LocalRainFragment()) }
        findViewById<View>(R.id.thai2).setOnClickListener { show(LocalRainFragment2()) }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
