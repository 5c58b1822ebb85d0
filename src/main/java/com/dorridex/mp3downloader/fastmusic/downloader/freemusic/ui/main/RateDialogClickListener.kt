/*
 * Handles the two buttons of the rate dialog, saving the user's choice in shared preferences
 * before acting on it.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.main

import android.app.Dialog
import android.view.View

internal class RateDialogClickListener(val id: Int, val activity: MainActivity, val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(id){
            0 -> {

                val preferenceUtils = activity.preferenceUtils
                val currentTimeMillis = System.currentTimeMillis()
                val editor = preferenceUtils.sharedPref.edit()
                // Stores when the user postponed rating under time_rate_again, then moves on to
                // the exit prompt.
                editor.putLong("time_rate_again", currentTimeMillis)
                editor.commit()
                activity.showDialogAskExit()
                dialog.dismiss()

            }
            1 -> {
                val editor = activity.preferenceUtils.sharedPref.edit()
                // commit writes synchronously, so pref_dont_show_rate is saved before the store
                // opens and finishAffinity closes the task's activities.
                editor.putBoolean("pref_dont_show_rate", true)
                editor.commit()
                activity.rateInStore()
                dialog.dismiss()
                activity.finishAffinity()

            }
            else -> throw NullPointerException()
        }
    }
}
