/*
 * Checks the library screen against songs that song() puts in the media store. It covers listing
 * and sorting, the empty view, tapping a row to play, and the row's options for setting a ringtone
 * and sharing. The ringtone tests switch the write-settings app-op to cover both the granted path
 * and the wait for the settings screen.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.view.View

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.libary.LibaryActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity

import host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LibraryTest : Screens() {
    @Test
    fun listsTheDevicesSongsByTitleWithDurationAndArtist() {
        // The titles differ in case, and plain character order would put Zebra first, so the
        // expected order ignores case. The durations 3.0 and 65.0 show as 00:03 and 01:05.
        song("Zebra", "Zed", 65.0)
        song("apple", "Ann", 3.0)
        val library = launch(LibaryActivity::class.java)
        val rows = rows(library.findViewById(R.id.rvSong))
        assertEquals(listOf("apple", "Zebra"), rows.map { text(it, R.id.tv_album_name) })
        assertEquals(listOf("00:03 - Ann", "01:05 - Zed"), rows.map { text(it, R.id.tv_duration) })
        assertEquals(View.GONE, library.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun noSongsShowsTheEmptyView() {
        val library = launch(LibaryActivity::class.java)
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun tappingASongPlaysTheListFromItAndOpensThePlayer() {
        // Rows are in title order, One, Three, Two, so position 1 is Three. The queue takes that
        // order and the player opens on Three.
        val (library, player) = playFromLibrary(listOf("One", "Two", "Three"), 1)
        assertEquals(listOf("One", "Three", "Two"), Host.music.lstAudio.map { it.title })
        assertEquals(1, Host.music.songPos)
        assertEquals("Three", text(player.window.decorView, R.id.tvTitle))
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.playerViewLibary).visibility)
    }

    /**
     * Opens the first row's options dialog and taps the given button in it.
     */
    private fun options(library: LibaryActivity, button: Int) {
        rows(library.findViewById(R.id.rvSong))[0].findViewById<View>(R.id.btnMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    /**
     * Sets the write-settings app-op for this app's own uid and package.
     */
    private fun allowWriteSettings(mode: Int) {
        val appOps = Host.app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), Host.app.packageName, mode)
    }

    @Test
    fun ringtoneIsSetAtOnceWithTheWriteSettingsPermission() {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        song("Bell", "Ann", 1.0)
        options(launch(LibaryActivity::class.java), R.id.btnSetRingTone)
        assertEquals(string(R.string.success), toast())
        // The default ringtone now points into the external audio table of the media store.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(Host.app, RingtoneManager.TYPE_RINGTONE).toString().startsWith("content://media/external/audio/media/"))
    }

    @Test
    fun ringtoneWaitsForTheWriteSettingsPermissionThenApplies() {
        allowWriteSettings(AppOpsManager.MODE_ERRORED)
        song("Bell", "Ann", 1.0)
        val controller = Robolectric.buildActivity(LibaryActivity::class.java).setup()
        Host.idle()
        options(controller.get(), R.id.btnSetRingTone)
        // Without the permission, the screen opens this app's write-settings page and keeps the
        // chosen song in mringtone.
        val settings = started()!!
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:" + Host.app.packageName), settings.data)
        assertEquals("Bell", controller.get().mringtone?.title)
        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        // Granting the permission and then resuming applies the kept ringtone and clears
        // mringtone.
        controller.pause().resume()
        assertEquals(string(R.string.success), toast())
        assertNull(controller.get().mringtone)
    }

    @Test
    fun shareSendsTheSongThroughTheFileProvider() {
        song("Bell", "Ann", 1.0)
        options(launch(LibaryActivity::class.java), R.id.btnShareSong)
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/mpeg", send.type)
        // The song is shared through the app's .provider authority rather than as a file path,
        // with the type audio/mpeg.
        assertEquals("content://" + Host.app.packageName + ".provider/external/Music/Bell.wav",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
