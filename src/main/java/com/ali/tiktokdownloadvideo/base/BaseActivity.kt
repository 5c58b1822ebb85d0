/*
 * Shared base for the app's screens: window and keyboard helpers, store rating, toasts, and
 * control of MusicPlayerService through start intents or binding. While the screen is visible it
 * is registered on the default EventBus, from onStart to onStop. Every onResume rechecks the
 * storage and audio permissions. If one is missing, the user is sent to FlashActivity and a sticky
 * StopService is posted. Subclasses call the helpers, and the lifecycle overrides call super first
 * so AppCompatActivity's own work runs before these steps.
 */
package com.ali.tiktokdownloadvideo.base

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.MessageEvent
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.StopService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service.MusicPlayerService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.plash.FlashActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Hides the soft keyboard using the focused view's window token; with nothing focused, a new
     * unattached View stands in so the call still goes through.
     */
    fun hideKeyboard(act: Activity) {
        val view = act.currentFocus ?: View(act)
        val systemService = act.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        systemService.hideSoftInputFromWindow(view.windowToken, 0)
    }

    open fun marginNavigationBar(view: View) {
        // Real metrics cover the whole display, while getMetrics gives only the area left to the
        // app, so any gap between them means a system bar is taking space.
        val realMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(realMetrics)
        val realHeight = realMetrics.heightPixels
        val realWidth = realMetrics.widthPixels
        val usableMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(usableMetrics)
        val usableHeight = usableMetrics.heightPixels
        // No gap in width or height means no navigation bar takes room, so only the top is padded.
        // A height gap such as 2340 real against 2214 usable (126 px), or a width gap from a side
        // bar, takes the lower branch that also pads the bottom.
        if (realWidth - usableMetrics.widthPixels <= 0 && realHeight - usableHeight <= 0) {
            // getIdentifier returns 0 when the dimen is absent, which falls back to zero padding.
            val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
            view.setPadding(0, if (statusBarId > 0) resources.getDimensionPixelSize(statusBarId) else 0, 0, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = Color.BLACK
            }
            return
        }
        val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (statusBarId > 0) resources.getDimensionPixelSize(statusBarId) else 0
        val navigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Pads the top by the status bar height and the bottom by the navigation bar height; left
        // and right padding are reset to 0.
        view.setPadding(0, statusBarHeight, 0, if (navigationBarId > 0) resources.getDimensionPixelSize(navigationBarId) else 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.BLACK
        }
    }

    /**
     * Routes back presses through the dispatcher so enabled OnBackPressedCallbacks get them first;
     * with none enabled, the dispatcher runs the default back action.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
    }

    override fun onResume() {
        super.onResume()
        // Rechecks each time the screen returns to the foreground, since permissions can be
        // revoked while the app is away; the result is ignored here.
        permissionGrant()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop so events reach the screen only while it is visible and
        // it is never registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun permissionGrant(): Boolean {
        // Returns true only if all three permissions are granted.
        val writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val recordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        // Losing any one of the three permissions closes this screen. The sticky StopService post
        // still reaches subscribers that register later.
        if (writeStorage == PackageManager.PERMISSION_DENIED || readStorage == PackageManager.PERMISSION_DENIED || recordAudio == PackageManager.PERMISSION_DENIED) {
            startActivity(Intent(this, FlashActivity::class.java))
            finish()
            EventBus.getDefault().postSticky(StopService(true))
            return false
        }
        return true
    }

    open fun rateInStore() {
        val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // These flags open the store as its own document in a separate task and keep it off the
        // history stack.
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(storeIntent)
            return
        } catch (e: ActivityNotFoundException) {
            // Reached when no app handles the market scheme, so the same listing opens as a web
            // page instead.
            val webIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=$packageName"
                )
            )
            startActivity(webIntent)
        }
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(resId: Int) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show()
    }

    fun startActionService(action: String) {
        // Each call sends a fresh start intent; the service reads the action string to decide what
        // to do.
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.action = action
        startService(intent)
    }

    fun bindService(serviceConnection: ServiceConnection) {
        // BIND_AUTO_CREATE creates MusicPlayerService if it isn't running; connect and disconnect
        // results arrive through the given ServiceConnection.
        bindService(Intent(this, MusicPlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun unbindServicePlayMusic(isBound: Boolean,serviceConnection: ServiceConnection){
        // unbindService throws when the connection isn't bound, so the flag guards the call and
        // any exception is swallowed.
        if (isBound) {
            try {
                unbindService(serviceConnection)
            } catch (e: Exception) {
            }
        }
    }
}
