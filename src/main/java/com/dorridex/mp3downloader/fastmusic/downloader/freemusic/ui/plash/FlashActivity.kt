/*
 * Gets the FirebaseAnalytics instance, then starts FlashMainActivity and finishes at once, so this
 * screen does not stay on the back stack.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.plash

import android.content.Intent
import android.os.Bundle
import com.ali.tiktokdownloadvideo.base.BaseActivity
import com.google.firebase.analytics.FirebaseAnalytics

class FlashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalytics.getInstance(this)
        startActivity(Intent(this, FlashMainActivity::class.java))
        finish()
    }
}
