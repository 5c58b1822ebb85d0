/*
 * Opens the private SharedPreferences file named by PREFS_NAME at construction and exposes it as
 * sharedPref.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtils (private val context: Context) {

    val sharedPref: SharedPreferences
    private val PREFS_NAME = "kotlincodes"

    init {
        this.sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
