package com.example.kotlindemos

import android.content.Context

// The scheme and host of a radar server, read from the "pref" settings under the screen's own
// key; the real server is the default.
fun Context.radarServer(key: String, default: String): String =
    getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, default)!!
