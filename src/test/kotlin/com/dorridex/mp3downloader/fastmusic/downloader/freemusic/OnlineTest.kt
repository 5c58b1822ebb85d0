/*
 * Covers searching, streaming and downloading online songs end to end. catalogue writes a
 * 65-second wav per title into Host.catalogue, and the results, suggestions, durations and
 * downloads in these tests follow from those files. Host.waitFor polls until its condition holds,
 * because search and playback answer asynchronously. playOnline carries a title from search to a
 * ready player and keeps the search screen, so its mini player can be checked.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.search.SearchActivity
import com.google.android.exoplayer2.Player

import host.Host

import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OnlineTest : Screens() {
    /**
     * The 65.0 shows up as 01:05 in the rows and in the player.
     */
    private fun catalogue(vararg titles: String) = titles.forEach { Host.wav(File(Host.catalogue, "$it.wav"), 65.0) }

    private fun titles(list: RecyclerView, id: Int) = rows(list).map { text(it, id) }

    private fun results(search: SearchActivity): List<View> {
        val list = search.findViewById<RecyclerView>(R.id.rvSearch)
        // Waits until the result list is shown and non-empty before reading its rows.
        assertTrue(Host.waitFor { list.visibility == View.VISIBLE && list.adapter!!.itemCount > 0 })
        return rows(list)
    }

    @Test
    fun typingListsSuggestionsAndTappingOneSearchesIt() {
        catalogue("Hello World", "Help Me", "Other Song")
        val search = launch(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.edtSearch).setText("hel")
        val suggestions = search.findViewById<RecyclerView>(R.id.rvRecommendSearch)
        // hel matches Hello World and Help Me but not Other Song, so matching ignores case.
        assertTrue(Host.waitFor { suggestions.adapter!!.itemCount == 2 })
        assertEquals(View.VISIBLE, suggestions.visibility)
        assertEquals(listOf("Hello World", "Help Me"), titles(suggestions, R.id.tv_controll))
        rows(suggestions)[1].performClick()
        // Tapping a suggestion runs a search for it and hides the suggestion list.
        assertEquals(listOf("Help Me"), results(search).map { text(it, R.id.tv_title) })
        assertEquals(View.GONE, suggestions.visibility)
    }

    @Test
    fun copiesOfAResultAreOneInASet() {
        val copy = { dbID: Int -> VideoFromSearch(dbID, "v1", "Blue Sky", null, null, null, null, null, "PT1M5S", false) }
        // Two results that differ only in dbID count once in a set.
        assertEquals(1, hashSetOf(copy(1), copy(2)).size)
    }

    @Test
    fun searchListsTheMatchingResultsWithTheirDurations() {
        catalogue("Blue Sky", "Deep Blue", "Red Sun")
        val search = launch(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.edtSearch).setText("blue")
        search.findViewById<View>(R.id.btnSearch).performClick()
        val rows = results(search)
        assertEquals(listOf("Blue Sky", "Deep Blue"), rows.map { text(it, R.id.tv_title) })
        // tv_rate holds each result's duration.
        assertEquals(listOf("01:05", "01:05"), rows.map { text(it, R.id.tv_rate) })
    }

    @Test
    fun enterSearchesAndAnEmptyKeywordAsksForOne() {
        catalogue("Red Sun")
        val search = launch(SearchActivity::class.java)
        val edit = search.findViewById<EditText>(R.id.edtSearch)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // Enter with an empty box only shows a toast.
        assertEquals(string(R.string.empty_keyword), toast())
        edit.setText("sun")
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(listOf("Red Sun"), results(search).map { text(it, R.id.tv_title) })
    }

    @Test
    fun aFailedSearchShowsTheEmptyView() {
        // With Host.site stopped, the search request fails.
        Host.site.stop()
        val search = launch(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.edtSearch).setText("blue")
        search.findViewById<View>(R.id.btnSearch).performClick()
        // The loading view shows at once and is hidden again when the empty view appears.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.loadingView).visibility)
        assertTrue(Host.waitFor { search.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE })
        assertEquals(View.GONE, search.findViewById<View>(R.id.loadingView).visibility)
    }

    /**
     * Set by playOnline, so tests can still reach the search screen and its mini player.
     */
    private lateinit var search: SearchActivity

    /** Searches the title, taps the result and opens the player once the stream is ready. */
    private fun playOnline(title: String): PlayerActivity {
        catalogue(title)
        search = launch(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.edtSearch).setText(title)
        search.findViewById<View>(R.id.btnSearch).performClick()
        results(search)[0].performClick()
        Host.idle()
        val player = follow(PlayerActivity::class.java)
        // The player counts as open only once the stream reaches STATE_READY.
        assertTrue(Host.waitFor { Host.music.mExoPlayer?.playbackState == Player.STATE_READY })
        return player
    }

    @Test
    fun tappingAResultStreamsItAndOpensThePlayer() {
        val player = playOnline("Night Drive")
        assertEquals("Night Drive", text(player.window.decorView, R.id.tvTitle))
        assertEquals("01:05", text(player.window.decorView, R.id.tvDuration))
        // The service's URL is the audio stream found for the tapped video, not the video page.
        assertTrue(Host.music.url!!.startsWith("http://www.youtube.com/audio?v="))
        // The download button shows for an online song.
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.btnDownload).visibility)
        val mini = search.findViewById<View>(R.id.playerViewSearch)
        assertEquals(View.VISIBLE, mini.visibility)
        assertEquals("Night Drive", text(mini, R.id.tvTitleControl))
    }

    @Test
    fun downloadSavesTheSongAddsItToTheMediaStoreAndSaysSo() {
        val player = playOnline("Night Drive")
        player.findViewById<View>(R.id.btnDownload).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shown is the one showDownloadDialog stored.
        assertTrue(dialog === player.dialogDownload && dialog.isShowing)
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Night Drive.mp3")
        assertTrue(Host.waitFor { text(dialog.window!!.decorView, R.id.tvContent).startsWith(string(R.string.downloadding_song_finish_when)) })
        // The saved .mp3 is exactly as long as the catalogue wav it was served from.
        assertEquals(File(Host.catalogue, "Night Drive.wav").length(), saved.length())
        // After 5 more seconds, the success toast has shown and the dialog is closed.
        Host.advance(Duration.ofSeconds(5))
        assertEquals(string(R.string.download_success), toast())
        assertTrue(!dialog.isShowing)
        // The saved file is also in the media store, under its title.
        Host.app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION),
            MediaStore.Audio.Media.DATA + " = ?", arrayOf(saved.path), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Night Drive", it.getString(0))
        }
    }

    @Test
    fun aFailedDownloadShowsError() {
        val player = playOnline("Night Drive")
        // Deleting the catalogue file before the download makes the download fail.
        File(Host.catalogue, "Night Drive.wav").delete()
        player.findViewById<View>(R.id.btnDownload).performClick()
        assertTrue(Host.waitFor { toast() == string(R.string.error) })
        // A failed download closes the dialog as well as showing the error toast.
        assertTrue(!player.dialogDownload!!.isShowing)
    }

    @Test
    fun theDialogsCloseButtonClosesIt() {
        val player = playOnline("Night Drive")
        player.findViewById<View>(R.id.btnDownload).performClick()
        // btnClose is how the non-cancelable dialog gets dismissed.
        player.dialogDownload!!.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(!player.dialogDownload!!.isShowing)
    }
}
