/*
 * Shows a short toast with the text "error" followed by the numeric code whenever an ad fails to
 * load.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.widget.Toast
import com.google.android.gms.ads.AdListener

class AdLoadErrorListener(val activity: PlayerActivity) : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        Toast.makeText(activity, "error$errorCode", Toast.LENGTH_SHORT).show()
    }
}
