package com.example.kotlindemos

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The host's part, as a device would do it: install the manifest's Picasso provider, start the
// launcher, and run the main looper while the screens' IO work comes back.
fun launchApp(): MainActivity {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

fun waitLoaded(view: View) =
    idleUntil { view.findViewById<View>(R.id.progress_circular).visibility == View.INVISIBLE }

// Points every screen's server setting at the stand-in radar server on this machine.
fun pointServersAt(port: Int) {
    val editor = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
    listOf("server_weather_maps", "server_rainviewer", "server_jma", "server_radar_images", "server_tiles")
        .forEach { editor.putString(it, "http://127.0.0.1:$port") }
    editor.commit()
}

// Opens a screen with the launcher's button once the first screen has loaded, and waits until
// the opened screen has loaded too. Gives the screen (activity or fragment) and its view.
fun openFromLauncher(button: Int): Pair<Any, View> {
    val launcher = launchApp()
    waitLoaded(launcher.findViewById(R.id.container))
    launcher.findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val intent = shadowOf(launcher).nextStartedActivity
    val screen: Any = if (intent == null) launcher.supportFragmentManager.findFragmentById(R.id.container)!!
    else Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        .setup().get()
    val view = if (screen is Fragment) screen.requireView() else (screen as Activity).window.decorView
    waitLoaded(view)
    return screen to view
}

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T =
    javaClass.getDeclaredField(name).run { isAccessible = true; get(this@field) as T }
