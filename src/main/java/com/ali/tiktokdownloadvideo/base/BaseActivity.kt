package com.ali.tiktokdownloadvideo.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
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
    fun hideKeyboard(act: Activity) {
        // When nothing has focus, a new View stands in so the call never dereferences null.
        val view = act.currentFocus ?: View(act)
        val systemService = act.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        systemService.hideSoftInputFromWindow(view.windowToken, 0)
    }

    open fun marginNavigationBar(view: View) {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        val i = displayMetrics.heightPixels
        val i2 = displayMetrics.widthPixels
        val displayMetrics2 = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics2)
        val i3 = displayMetrics2.heightPixels
        // Compares the full display size with the usable size. If neither is smaller, no
        // navigation bar takes space, so only top padding is applied. Example: real height 2340
        // and usable height 2200 give 140 > 0, which adds bottom padding.
        if (i2 - displayMetrics2.widthPixels <= 0 && i - i3 <= 0) {
            // getIdentifier returns 0 when the system dimen is absent, and the padding then falls
            // back to 0.
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            view.setPadding(0, if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0, 0, 0)
            // navigationBarColor can only be set from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                window.navigationBarColor = -16777216
                return
            }
            return
        }
        val identifier2 = resources.getIdentifier("status_bar_height", "dimen", "android")
        val dimensionPixelSize = if (identifier2 > 0) resources.getDimensionPixelSize(identifier2) else 0
        val identifier3 = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        view.setPadding(0, dimensionPixelSize, 0, if (identifier3 > 0) resources.getDimensionPixelSize(identifier3) else 0)
        if (Build.VERSION.SDK_INT >= 21) {
            window.navigationBarColor = -16777216
        }
    }

    /**
     * Routes back presses through the dispatcher so registered callbacks get them first.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
    }

    override fun onResume() {
        super.onResume()
        // Rechecks permissions on every resume, so a permission revoked while the app was paused
        // sends the user back to FlashActivity.
        permissionGrant()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop. Registering the same object twice throws.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun permissionGrant(): Boolean {
        val checkSelfPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        val checkSelfPermission2 = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
        val checkSelfPermission3 = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO")
        // -1 is PackageManager.PERMISSION_DENIED. Losing any one of the three permissions closes
        // this screen. The sticky StopService post still reaches subscribers that register later.
        if (checkSelfPermission == -1 || checkSelfPermission2 == -1 || checkSelfPermission3 == -1) {
            startActivity(Intent(this, FlashActivity::class.java))
            finish()
            EventBus.getDefault().postSticky(StopService(true))
            return false
        }
        return true
    }

    open fun rateInStore() {
        val intent: Intent
        // Tries the store app URI first. If no app handles it, ActivityNotFoundException leads to
        // the web URL.
        val intent2 = Intent("android.intent.action.VIEW", Uri.parse("market://details?id=$packageName"))
        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(intent2)
            return
        } catch (e: ActivityNotFoundException) {
            intent = Intent(
                "android.intent.action.VIEW", Uri.parse(
                    "http://play.google.com/store/apps/details?id=$packageName"
                )
            )
            startActivity(intent)
        }
    }

    fun showMessage(str: String) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(i: Int) {
        Toast.makeText(this, getString(i), Toast.LENGTH_SHORT).show()
    }

    fun startActionService(str: String) {
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.action = str
        startService(intent)
    }

    fun bindService(serviceConnection: ServiceConnection) {
        // BIND_AUTO_CREATE starts MusicPlayerService if it is not already running.
        bindService(Intent(this, MusicPlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The flag tells whether a bind happened. An exception from unbindService is swallowed.
     */
    fun unbindServicePlayMusic(boolean: Boolean,serviceConnection: ServiceConnection){
        if (boolean) {
            try {
                unbindService(serviceConnection)
            } catch (e: Exception) {
            }
        }
    }
}
