/*
 * Routes main screen clicks by a fixed id: 0 opens search, or shows a loaded interstitial ad
 * instead; 1 opens the library; 2 and 3 send the user to the store.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.libary.LibaryActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.search.SearchActivity

internal class MainActivityClickListener(val id: Int, val activity: MainActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(id){
            // A loaded interstitial is only shown here, and SearchActivity is started directly
            // only when no ad is ready.
            0 -> if (activity.mInterstitialAd.isLoaded) {

                activity.mInterstitialAd.show()
            } else {
                activity.startActivity(
                    Intent(activity, SearchActivity::class.java)
                        .putExtra("show_ads", true))
            }
            1 -> activity.startActivity(Intent(activity, LibaryActivity::class.java).putExtra("show_ads", true))
            2 -> activity.rateInStore()
            // The market: scheme needs a store app; without one startActivity throws
            // ActivityNotFoundException, and the same publisher search opens as a web URL instead.
            3 -> try {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub%3AExample%20Studio&c=apps")))
        }catch (e:ActivityNotFoundException){
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub%3AExample%20Studio&c=apps")))
        }
        else -> throw NullPointerException()
        }
    }
}
