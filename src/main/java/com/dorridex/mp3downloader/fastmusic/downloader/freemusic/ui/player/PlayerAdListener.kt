/*
 * Shows the download-success message once an ad this listener is attached to is closed; load
 * success and load failure are ignored.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import com.google.android.gms.ads.AdListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

class PlayerAdListener(val activity: PlayerActivity) : AdListener() {
    override fun onAdLoaded() {
    }

    override fun onAdFailedToLoad(errorCode: Int) {}

    override fun onAdClosed() {
        activity.showMessage(activity.getString(R.string.download_success))
    }
}
