/*
 * Click handler that dismisses the player activity's download dialog, skipping it when none is
 * set.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.view.View

class DownloadDialogDismissListener(private val activity: PlayerActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        activity.dialogDownload?.dismiss()
    }
}
