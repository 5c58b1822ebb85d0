/*
 * Shows the dialog_download layout as a full activity screen and nothing more, with no data bound
 * to its views.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download)
    }
}
