/*
 * Drives the main screen under Robolectric: its four buttons, the mini player that mirrors
 * playback, and the back-press flow through the rating and exit dialogs. Each check clicks a view
 * and then inspects the intent started, the dialog shown last, the stored preferences or the
 * player state in Host.music. The last test checks that TestActivity shows the download dialog's
 * layout.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.libary.LibaryActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.main.MainActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.search.SearchActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.test.TestActivity

import host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : Screens() {
    /**
     * The store link the rating button is expected to open, built from the app's own package name.
     */
    private val store = "market://details?id=" + Host.app.packageName

    /**
     * Clicks the view and returns what started() reports for that click; the asserts read its
     * target class or data.
     */
    private fun click(home: MainActivity, id: Int): Intent? {
        home.findViewById<View>(id).performClick()
        return started()
    }

    @Test
    fun buttonsOpenSearchLibraryStoreAndMoreApps() {
        val home = launch(MainActivity::class.java)
        assertEquals(SearchActivity::class.java.name, click(home, R.id.btnSearchOnline)!!.component?.className)
        assertEquals(LibaryActivity::class.java.name, click(home, R.id.btnLibrary)!!.component?.className)
        assertEquals(store, click(home, R.id.btnRating)!!.dataString)
        // Only the prefix is checked; the rest of the link is not asserted.
        assertTrue(click(home, R.id.btnMoreApp)!!.dataString!!.startsWith("market://search?q=pub"))
    }

    @Test
    fun rateOpensTheWebStoreWithoutAStoreApp() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Host.app.packageName))
        // Only a browser resolves the web store link. checkActivities(true) makes starting an
        // intent that no activity resolves fail, so the market link fails and the button must fall
        // back to the web link.
        shadowOf(Host.app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadowOf(Host.app).checkActivities(true)
        val home = launch(MainActivity::class.java)
        assertEquals(web.dataString, click(home, R.id.btnRating)!!.dataString)
    }

    @Test
    fun miniPlayerShowsWhatPlaysAndControlsIt() {
        val home = launch(MainActivity::class.java)
        val mini = home.findViewById<View>(R.id.playerViewMain)
        // Hidden until playback starts.
        assertEquals(View.GONE, mini.visibility)
        playFromLibrary(listOf("Alpha", "Beta"), 0)
        assertEquals(View.VISIBLE, mini.visibility)
        assertEquals("Alpha", text(mini, R.id.tvTitleControl))
        mini.findViewById<View>(R.id.btnPlayPause).performClick()
        // idle runs the work the click posted before the player state is read.
        Host.idle()
        assertFalse(Host.music.isPlaying())
        mini.findViewById<View>(R.id.btnNext).performClick()
        Host.idle()
        assertEquals(1, Host.music.songPos)
        // Tapping the mini player's root opens the full player.
        assertEquals(PlayerActivity::class.java.name, click(home, R.id.rootPlayerView)!!.component?.className)
    }

    @Test
    fun backAsksForRatingThenLaterRecordsTheTimeAndAsksToExit() {
        val home = launch(MainActivity::class.java)
        home.onBackPressed()
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<View>(R.id.btnCancel).performClick()
        // Cancel on the rating dialog stores when it was dismissed, and the check allows 60000 ms
        // between that time and now.
        assertTrue(System.currentTimeMillis() - home.preferenceUtils.sharedPref.getLong("time_rate_again", 0) < 60000)
        assertFalse(rating.isShowing)
        assertTrue(home.dialogExit.isShowing)
        home.dialogExit.findViewById<View>(R.id.btnCancel).performClick()
        // Cancel on the exit dialog only closes it, and the screen keeps running.
        assertFalse(home.dialogExit.isShowing || home.isFinishing)

        home.onBackPressed()
        // The second back shows the exit dialog directly, as the last dialog built, without
        // showing the rating dialog again.
        assertTrue(home.dialogExit === ShadowDialog.getLatestDialog() && home.dialogExit.isShowing)
        home.dialogExit.findViewById<View>(R.id.btnRating).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theExitDialogsCancelClosesItAfterLeavingAndComingBack() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // With rating turned off, back goes straight to the exit dialog.
        screen.get().preferenceUtils.sharedPref.edit().putBoolean("pref_dont_show_rate", true).commit()
        screen.get().onBackPressed()
        val exit = ShadowDialog.getLatestDialog()
        // The dialog must still close after the screen has stopped and come back.
        screen.pause().stop().restart().resume()
        exit.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(exit.isShowing)
    }

    @Test
    fun rateRemembersOpensTheStoreAndClosesTheApp() {
        val home = launch(MainActivity::class.java)
        home.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRating).performClick()
        // Rating stores the flag, opens the store and finishes the screen; afterwards, back goes
        // straight to the exit dialog.
        assertTrue(home.preferenceUtils.sharedPref.getBoolean("pref_dont_show_rate", false))
        assertEquals(store, started()!!.dataString)
        assertTrue(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.dialogExit === ShadowDialog.getLatestDialog())
    }

    @Test
    fun testActivityShowsTheDownloadDialogLayout() {
        val screen = launch(TestActivity::class.java)
        assertNotNull(screen.findViewById<View>(R.id.progressDownload))
        assertEquals(string(R.string.pending), screen.findViewById<TextView>(R.id.tvContent).text.toString())
    }
}
