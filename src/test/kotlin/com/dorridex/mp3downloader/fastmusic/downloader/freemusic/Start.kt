package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import host.Host

import java.time.Duration

import org.junit.Test

/**
 * The start: opens the manifest's launcher activity with the host's stand-ins running, lets the
 * splash pass and prints the screen it reaches. Run on its own (see README).
 */
class Start : Screens() {
    private fun texts(view: View): List<String> = when {
        !view.isShown -> listOf()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> listOf()
    }

    @Test
    fun start() {
        var intent = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            screen = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            Host.advance(Duration.ofSeconds(3))
            intent = started()
        }
        println("Screen: " + screen!!.javaClass.name)
        texts(screen.window.decorView).forEach { println("  " + it) }
    }
}
