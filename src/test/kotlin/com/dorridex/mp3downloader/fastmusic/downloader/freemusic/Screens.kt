/*
 * Base class for the screen tests. JUnit boots Host before each test and shuts it down after.
 * Paused looper mode means nothing on the main looper runs until Host.idle or Host.advance drives
 * it. DeviceAudioTrack replaces AudioTrack so that playback actually progresses. The helpers
 * launch activities, follow the intents the app started, lay out lists, read texts and toasts, and
 * seed songs. playFromLibrary chains them into the usual start of a player test.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.libary.LibaryActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.google.android.exoplayer2.Player

import host.DeviceAudioTrack
import host.Host

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/** Boots the host's stand-ins around each test and drives the app's screens. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [DeviceAudioTrack::class])
abstract class Screens {
    @Before
    fun boot() = Host.boot()

    @After
    fun shutdown() = Host.shutdown()

    /**
     * setup() takes the activity through create, start and resume. The idle then runs posted work
     * and any services it started.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(Host.app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { Host.idle() }

    /**
     * Each call takes the next started intent off Robolectric's queue, so it is consumed, and
     * gives null once the queue is empty.
     */
    fun started(): Intent? = shadowOf(Host.app).nextStartedActivity

    /** Opens the screen the app asked for last, which must be of this type. */
    fun <T : Activity> follow(type: Class<T>): T {
        val intent = started()!!
        // Fails unless the pending intent targets this activity class; the same intent is then
        // used to build it.
        assertEquals(type.name, intent.component?.className)
        return launch(type, intent)
    }

    fun rows(list: RecyclerView): List<View> {
        // Robolectric does not lay views out by itself, so the list is measured and laid out at a
        // fixed 1080 by 1920. Only rows attached by that layout are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun string(id: Int): String = Host.app.getString(id)

    /** A song file in the music folder, listed in the media store. */
    fun song(title: String, artist: String, seconds: Double): File {
        // Host.wav writes a tone of that length as title.wav in the public music folder.
        val file = Host.wav(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "$title.wav"), seconds)
        Host.app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.DATA, file.path)
            put(MediaStore.Audio.Media.TITLE, title)
            put(MediaStore.Audio.Media.ARTIST, artist)
            // Stored in milliseconds: 30.0 seconds becomes 30000.
            put(MediaStore.Audio.Media.DURATION, (seconds * 1000).toInt())
            put(MediaStore.Audio.Media.IS_MUSIC, 1)
        })
        return file
    }

    /** Lists the songs in the library, taps the one at pos and opens the player once it is ready. */
    fun playFromLibrary(titles: List<String>, pos: Int, seconds: Double = 30.0): Pair<LibaryActivity, PlayerActivity> {
        titles.forEach { song(it, "Artist $it", seconds) }
        val library = launch(LibaryActivity::class.java)
        // pos indexes the laid-out rows, so it must fall among the rows that fit on screen.
        rows(library.findViewById(R.id.rvSong))[pos].performClick()
        Host.idle()
        val player = follow(PlayerActivity::class.java)
        // Waits in real time, up to 15 s, for the service's player to finish preparing.
        assertTrue(Host.waitFor { Host.music.mExoPlayer?.playbackState == Player.STATE_READY })
        return Pair(library, player)
    }
}
