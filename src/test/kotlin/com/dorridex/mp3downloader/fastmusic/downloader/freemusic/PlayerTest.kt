/*
 * Checks the music player end to end. Each test seeds songs through playFromLibrary, which leaves
 * PlayerActivity open and the ExoPlayer in Host.music ready. Tests then drive playback from
 * several places: player buttons, the library's mini-player, notification actions by index, media
 * keys, headset broadcasts and audio focus. They check the service's song position and playing
 * state and the views. Host.idle follows each click or intent send so that queued main-looper work
 * and started services run before an assertion. Checks that depend on real-time playback poll with
 * Host.waitFor instead.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.StopService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.libary.LibaryActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.google.android.exoplayer2.Player

import host.Host

import java.io.File
import java.time.Duration

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PlayerTest : Screens() {
    /**
     * Both conditions are needed, since songPos can change before the new track is prepared. Gives
     * false after waitFor's 15-second default, so callers wrap it in assertTrue.
     */
    private fun ready(pos: Int) = Host.waitFor { Host.music.songPos == pos && Host.music.mExoPlayer?.playbackState == Player.STATE_READY }

    private fun press(player: PlayerActivity, id: Int) {
        player.findViewById<View>(id).performClick()
        // Without this idle, the click's posted work and any startService intents it causes would
        // not have reached the service yet.
        Host.idle()
    }

    /**
     * single() fails the test unless exactly one notification is posted. The tests below rely on
     * action 1 toggling play, 2 moving to the next song and 3 closing.
     */
    private fun notificationActions() =
        shadowOf(Host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single().actions

    @Test
    fun playingALocalSongFillsThePlayerScreen() {
        val (_, player) = playFromLibrary(listOf("Alpha", "Beta"), 0)
        val screen = player.window.decorView
        assertEquals("Alpha", text(screen, R.id.tvTitle))
        assertEquals("Artist Alpha", text(screen, R.id.tvArtist))
        // The 30-second default length of playFromLibrary gives 00:30 here and a seek bar max of
        // 30000 milliseconds.
        assertEquals("00:30", text(screen, R.id.tvDuration))
        assertEquals(30000, player.findViewById<SeekBar>(R.id.sbPlayer).max)
        assertEquals(View.GONE, player.findViewById<View>(R.id.btnDownload).visibility)
        // The elapsed label reaches 00:01 only after about a second of real playback, so it is
        // polled rather than read once.
        assertTrue(Host.waitFor { text(screen, R.id.tvTimePlaying) == "00:01" })
    }

    @Test
    fun nextAndPreviousMoveThroughTheListAndStopAtTheEnds() {
        val (_, player) = playFromLibrary(listOf("Alpha", "Beta"), 0)
        // At position 0 the previous button only toasts and stays put; at the last index the next
        // button does the same with last_song.
        press(player, R.id.btnPrive)
        assertEquals(string(R.string.first_song), toast())
        press(player, R.id.btnNext)
        assertTrue(ready(1))
        assertEquals("Beta", text(player.window.decorView, R.id.tvTitle))
        press(player, R.id.btnNext)
        assertEquals(string(R.string.last_song), toast())
        press(player, R.id.btnPrive)
        assertTrue(ready(0))
    }

    @Test
    fun aSongsEndPlaysTheNextAndTheLastOneStops() {
        // Songs of 0.6 seconds end quickly. After Beta, the last one, ends, the service releases
        // the player, hides the mini-player and posts a sticky StopService.
        val (library, _) = playFromLibrary(listOf("Alpha", "Beta"), 0, 0.6)
        assertTrue(Host.waitFor { Host.music.songPos == 1 })
        assertTrue(Host.waitFor { Host.music.mExoPlayer == null })
        assertEquals(View.GONE, library.findViewById<View>(R.id.playerViewLibary).visibility)
        assertNotNull(EventBus.getDefault().getStickyEvent(StopService::class.java))
    }

    @Test
    fun theSeekBarSeeks() {
        val (_, player) = playFromLibrary(listOf("Alpha"), 0)
        val seekBar = player.findViewById<SeekBar>(R.id.sbPlayer)
        // Calls the listener directly with fromUser true, as a drag would. 20000 ms is 20 s into
        // the 30-second song; the check uses >= because playback goes on after the seek.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 20000, true)
        assertTrue(Host.music.mExoPlayer!!.currentPosition >= 20000)
    }

    @Test
    fun playPauseFromThePlayerAMiniPlayerTheNotificationAndAMediaKey() {
        val (library, player) = playFromLibrary(listOf("Alpha"), 0)
        press(player, R.id.btnPlayPause)
        assertFalse(Host.music.isPlaying())
        // The lookup is scoped to playerViewLibary so that it reaches the mini-player's
        // btnPlayPause on the library screen, not the player's.
        library.findViewById<View>(R.id.playerViewLibary).findViewById<View>(R.id.btnPlayPause).performClick()
        Host.idle()
        assertTrue(Host.music.isPlaying())
        notificationActions()[1].actionIntent.send()
        Host.idle()
        assertFalse(Host.music.isPlaying())
        // mediaKey idles by itself, so no Host.idle follows.
        Host.mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(Host.music.isPlaying())
    }

    @Test
    fun notificationAndMediaKeysMoveThroughTheList() {
        playFromLibrary(listOf("Alpha", "Beta"), 0)
        notificationActions()[2].actionIntent.send()
        assertTrue(ready(1))
        Host.mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        assertTrue(ready(0))
    }

    @Test
    fun unpluggingAHeadsetPausesPluggingResumesAndLosingFocusPauses() {
        playFromLibrary(listOf("Alpha"), 0)
        // The state extra is 1 for plugged and 0 for unplugged. Plugging while already playing
        // must leave playback running.
        val plug = { state: Int -> Host.app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state)); Host.idle() }
        plug(1)
        assertTrue(Host.music.isPlaying())
        plug(0)
        assertFalse(Host.music.isPlaying())
        plug(1)
        assertTrue(Host.music.isPlaying())
        val audio = shadowOf(Host.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // Calls the listener from the app's last focus request directly, as the system would on a
        // permanent loss.
        audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(Host.music.isPlaying())
    }

    @Test
    fun theNotificationsCloseReleasesThePlayerResetsProgressAndHidesTheMiniPlayers() {
        val (library, player) = playFromLibrary(listOf("Alpha"), 0)
        notificationActions()[3].actionIntent.send()
        Host.idle()
        assertNull(Host.music.mExoPlayer)
        // After close the service must also have left the foreground, not just dropped the player.
        assertTrue(shadowOf(Host.music).isForegroundStopped)
        assertEquals(0, player.findViewById<SeekBar>(R.id.sbPlayer).progress)
        assertEquals("00:00", text(player.window.decorView, R.id.tvTimePlaying))
        assertEquals(View.GONE, library.findViewById<View>(R.id.playerViewLibary).visibility)
    }

    @Test
    fun theNowPlayingListTogglesHighlightsTheSongAndPlaysATappedOne() {
        val (_, player) = playFromLibrary(listOf("Alpha", "Beta"), 0)
        val list = player.findViewById<RecyclerView>(R.id.rvNowPlaying)
        press(player, R.id.btnNowPlaying)
        // The visibility is checked only after moving the clock 500 ms on, so work the button
        // schedules has fallen due.
        Host.advance(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, list.visibility)
        // Lays the list out so its rows exist. Row 0 is the current song and gets the highlight
        // colour; the other rows stay black.
        val rows = rows(list)
        assertEquals(Color.parseColor("#2da7b6"), rows[0].findViewById<TextView>(R.id.tv_album_name).currentTextColor)
        assertEquals(Color.BLACK, rows[1].findViewById<TextView>(R.id.tv_album_name).currentTextColor)
        rows[1].performClick()
        assertTrue(ready(1))
        assertEquals("Beta", text(player.window.decorView, R.id.tvTitle))
        press(player, R.id.btnNowPlaying)
        Host.advance(Duration.ofMillis(500))
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun shareOffersTheStoreLinkAndBackCloses() {
        val (_, player) = playFromLibrary(listOf("Alpha"), 0)
        press(player, R.id.btnShare)
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Uses endsWith because the share text carries other words before the store link for this
        // package.
        assertTrue(text.endsWith("http://play.google.com/store/apps/details?id=" + Host.app.packageName))
        press(player, R.id.btnBack)
        assertTrue(player.isFinishing)
    }

    @Test
    fun aMissingFileShowsError() {
        // song() writes the file and inserts its media store row. Deleting the file leaves the row
        // listed in the library but unplayable.
        File(song("Gone", "Nobody", 1.0).path).delete()
        val library = launch(LibaryActivity::class.java)
        rows(library.findViewById(R.id.rvSong))[0].performClick()
        Host.idle()
        assertEquals(string(R.string.error), toast())
        // The player is created but never leaves STATE_IDLE. The !! fails the test if no player
        // was made at all.
        assertEquals(Player.STATE_IDLE, Host.music.mExoPlayer!!.playbackState)
    }
}
