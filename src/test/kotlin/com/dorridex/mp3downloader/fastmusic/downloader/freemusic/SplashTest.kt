/*
 * Tests the launch path. FlashActivity finishes at once and hands over to FlashMainActivity, which
 * opens MainActivity with show_ads after three seconds, or TedPermissionActivity when permissions
 * are denied. The permission result then leads either home or to a need_permission toast and a
 * closed splash. The last test has MainActivity react to a permission revoked while paused.
 * Host.advance moves the clock, so the delays are tested exactly rather than waited out.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.content.Intent
import android.content.pm.PackageManager

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.StopService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.main.MainActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.plash.FlashActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.plash.FlashMainActivity
import com.gun0912.tedpermission.TedPermissionActivity

import host.Host

import java.time.Duration

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashTest : Screens() {
    @Test
    fun launcherOpensSplashThenHomeAfterThreeSeconds() {
        val launcher = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        val flash = launch(FlashActivity::class.java, launcher)
        assertTrue(flash.isFinishing)
        val splash = follow(FlashMainActivity::class.java)
        // At 2900 ms nothing has started yet; the next 200 ms cross the three-second mark.
        Host.advance(Duration.ofMillis(2900))
        assertNull(started())
        Host.advance(Duration.ofMillis(200))
        val home = started()!!
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertTrue(home.getBooleanExtra("show_ads", false))
        assertTrue(splash.isFinishing)
    }

    private fun askThroughTedPermission(): Pair<FlashMainActivity, TedPermissionActivity> {
        // Denies all three so the splash has to ask instead of going home.
        shadowOf(Host.app).denyPermissions(*Host.permissions)
        val splash = launch(FlashMainActivity::class.java)
        Host.advance(Duration.ofSeconds(3))
        val intent = started()!!
        assertEquals(TedPermissionActivity::class.java.name, intent.component?.className)
        // Built directly rather than through launch(), so no Host.idle runs before the request is
        // checked.
        val ask = Robolectric.buildActivity(TedPermissionActivity::class.java, intent).setup().get()
        // The request must name the same permissions in the same order as Host.permissions.
        assertEquals(Host.permissions.toList(), shadowOf(ask).lastRequestedPermission.requestedPermissions.toList())
        return Pair(splash, ask)
    }

    @Test
    fun grantedPermissionsOpenHome() {
        val (splash, ask) = askThroughTedPermission()
        shadowOf(Host.app).grantPermissions(*Host.permissions)
        // Grants them in the shadow first so that a later check also sees them. The three results
        // line up with the three permissions.
        ask.onRequestPermissionsResult(10, Host.permissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        Host.idle()
        assertEquals(MainActivity::class.java.name, started()!!.component?.className)
        assertTrue(splash.isFinishing && ask.isFinishing)
    }

    @Test
    fun deniedPermissionShowsNeedPermissionAndCloses() {
        val (splash, ask) = askThroughTedPermission()
        // Only the third, RECORD_AUDIO, is denied.
        ask.onRequestPermissionsResult(10, Host.permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        Host.idle()
        assertEquals(string(R.string.need_permission), toast())
        // Drains every started intent and checks that none of them opens MainActivity.
        assertTrue(generateSequence { started() }.none { it.component?.className == MainActivity::class.java.name })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun revokedPermissionOnResumeGoesBackToSplashAndStopsService() {
        // Keeps the controller so that pause and resume can be driven around the revocation.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Host.app, MainActivity::class.java)).setup()
        Host.idle()
        controller.pause()
        shadowOf(Host.app).denyPermissions(android.Manifest.permission.RECORD_AUDIO)
        controller.resume()
        assertEquals(FlashActivity::class.java.name, started()!!.component?.className)
        assertTrue(controller.get().isFinishing)
        assertNotNull(EventBus.getDefault().getStickyEvent(StopService::class.java))
    }
}
