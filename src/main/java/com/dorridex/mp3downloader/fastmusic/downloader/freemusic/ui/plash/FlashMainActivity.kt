/*
 * Shows a splash layout and, each time the screen resumes, waits three seconds before moving on.
 * When the wait ends it checks the write-storage, read-storage and record-audio permissions. If
 * all three are granted it opens MainActivity with show_ads set to true; otherwise it asks for
 * them through TedPermission and either goes on or closes, depending on the answer. onPause
 * cancels the timer, so leaving early stops the check, and coming back starts a fresh three-second
 * wait.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.plash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.main.MainActivity

class FlashMainActivity : AppCompatActivity() {
    /**
     * Kept so onPause can cancel it; onResume replaces it with a new timer on every resume.
     */
    var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash_main)
        // Lets the window lay out past the screen edges, so the splash can extend under the system
        // bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Runs 3000 ms with 1000 ms ticks; the ticks do nothing and all the work is in onFinish.
        timer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                val hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(
                    this@FlashMainActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                val hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(
                    this@FlashMainActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                val hasRecordAudioPermission = ContextCompat.checkSelfPermission(
                    this@FlashMainActivity,
                    Manifest.permission.RECORD_AUDIO
                )
                // If any one of the three is missing, the request branch runs and asks for all
                // three together.
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED
                    && hasReadExternalStoragePermission == PackageManager.PERMISSION_GRANTED && hasRecordAudioPermission == PackageManager.PERMISSION_GRANTED
                ) {
                    startActivity(Intent(this@FlashMainActivity, MainActivity::class.java).putExtra("show_ads", true))
                    finish()
                } else {
                    // Both outcomes finish the splash, so it never stays open after the request is
                    // answered.
                    val permissionlistener = object : PermissionListener {
                        override fun onPermissionGranted() {
                            startActivity(Intent(this@FlashMainActivity, MainActivity::class.java).putExtra("show_ads", true))
                            finish()
                        }

                        // Closes the splash without opening MainActivity, so a refusal ends the
                        // flow here.
                        override fun onPermissionDenied(deniedPermissions: List<String>) {
                            Toast.makeText(this@FlashMainActivity, getString(R.string.need_permission), Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                    TedPermission.with(this@FlashMainActivity).setPermissionListener(permissionlistener)
                        .setDeniedMessage(getString(R.string.need_permission)).setPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                        )
                        .check()
                }
            }
        }.start()
    }
}
