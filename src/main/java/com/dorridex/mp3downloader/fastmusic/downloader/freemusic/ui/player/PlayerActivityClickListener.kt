/*
 * Dispatches player screen clicks by a fixed id: 0, 3 and 4 pass action strings to the activity's
 * startActionService, 1 may open the download dialog, 2 goes back and 5 shares the app's store
 * link.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

class PlayerActivityClickListener(val id : Int , val activity: PlayerActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(id){
            0 -> activity.startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle")
            1 -> {
                val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = connectivityManager.activeNetworkInfo;
                // The download dialog appears only when an active network is connected and
                // permissionGrant returns true; otherwise the click does nothing.
                if(info != null && info.isConnected){
                    if(activity.permissionGrant())
                        activity.showDownloadDialog()
                }
            }
            2 -> activity.onBackPressed()
            3 -> activity.startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next")
            4 -> activity.startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive")
            5 -> {
                val subject = activity.getString(R.string.share_title)
                // The share text is the localized content followed by the store page URL built
                // from this app's package name.
                val content = activity.getString(R.string.share_content) + " http://play.google.com/store/apps/details?id=" + activity.packageName
                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, content)
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                // createChooser lets the user pick the receiving app under the share title, with
                // the subject and text carried in the standard extras.
                activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)))
            }
            else -> throw NullPointerException()
        }
    }
}
