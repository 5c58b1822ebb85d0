/*
 * Reacts to FileDownloader task callbacks in the order pending, connected, progress, then
 * completed or error. These write status text into tvContent and byte counts into progressDownload
 * and tvProgress. Completion starts a five-second countdown whose end registers the file,
 * dismisses the activity's dialogDownload and then shows either the activity's mInterstitialAd or
 * a success message. error dismisses the same dialog without touching MediaStore, so that dialog
 * and the interstitial are the state this listener shares with PlayerActivity.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.CountDownTimer
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch
import java.io.File
import java.util.Date

/**
 * Updates the download dialog while a FileDownloader task runs, then adds the finished file to
 * MediaStore under the title fileNameSave.
 */
class DownloadProgressListener(val activity: PlayerActivity,
                               val tvContent: TextView,
                               val progressDownload: RoundCornerProgressBar,
                               val tvProgress: TextView,
                               val videoFromSearch: VideoFromSearch?,
                               val path: String,
                               val fileNameSave: String) : FileDownloadSampleListener() {
    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        tvContent.text = activity.getString(R.string.pending)
    }

    override fun connected(task: BaseDownloadTask?, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
        tvContent.text = activity.getString(R.string.downloadding_song) + ":\n" + videoFromSearch?.title
    }

    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        // max is set on every progress callback so the bar follows the task's total; completed
        // later reads this max back as the file size.
        progressDownload.max = totalBytes.toFloat()
        progressDownload.progress = soFarBytes.toFloat()
        tvProgress.visibility = View.VISIBLE
        // Whole megabytes by integer division: 5,767,168 of 10,485,760 bytes shows "5 / 10MB", and
        // anything under 1,048,576 bytes shows 0.
        tvProgress.text = (soFarBytes / 1024 / 1024).toString() + " / " + (totalBytes / 1024 / 1024).toString() + "MB"
    }

    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

    }

    override fun completed(task: BaseDownloadTask) {
        // Both sides come from the bar's max, the last totalBytes set in progress, so the label
        // reads as fully done: a max of 10,485,760 gives "10 / 10MB".
        tvProgress.text = (progressDownload.max / 1024f / 1024f).toInt().toString() + " / " + (progressDownload.max / 1024f / 1024f).toInt().toString() + "MB"
        progressDownload.progress = progressDownload.max
        // Counts down 5000 ms with a tick about every 1000 ms; the MediaStore entry, the dialog
        // dismissal and the ad or message all wait for onFinish.
        object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // millisUntilFinished is cut to whole seconds by integer division, so a tick at
                // 3,990 ms shows 3.
                tvContent.text = activity.getString(R.string.downloadding_song_finish_when) + " " + millisUntilFinished / 1000 + " " + activity.getString(R.string.seconds)
            }

            override fun onFinish() {
                // The MediaStore row is written only for a search result whose file exists at
                // path; otherwise onFinish goes straight to dismissing the dialog.
                if (videoFromSearch != null) {
                    val file = File(path)
                    if (file.exists()) {

                        val values = ContentValues()
                        values.put(MediaStore.Audio.Media.TITLE, fileNameSave)
                        values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                        // DATE_ADDED is stored in seconds, written as a string.
                        values.put(MediaStore.Audio.Media.DATE_ADDED, (Date().time / 1000).toString())
                        values.put(MediaStore.Audio.Media.DATA, path)

                        // The duration string read from the file is parsed as an Int; "600000" is
                        // what getDuration hands back when it cannot read one.
                        val timeLong = Integer.parseInt(getDuration(File(path), "600000"))

                        values.put(MediaStore.Audio.Media.DURATION, timeLong)
                        // Insert failures are swallowed, so the dialog is still dismissed and the
                        // message or ad still shown.
                        try {
                            activity.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
                        } catch (e: Exception) {

                        }

                    }
                }
                // The dialog is closed before the interstitial or the message appears.
                if (activity.dialogDownload != null) {
                    activity.dialogDownload!!.dismiss()
                }

                // The success message is shown here only when no interstitial is ready;
                // PlayerAdListener shows the same message when an ad closes.
                if (activity.mInterstitialAd.isLoaded) {
                    activity.mInterstitialAd.show()
                } else {
                    activity.showMessage(activity.getString(R.string.download_success))
                }
            }
        }.start()
    }

    /**
     * Returns the METADATA_KEY_DURATION string read with MediaMetadataRetriever, or time unchanged
     * when the file is missing, its URI path is empty or reading throws. The retriever is released
     * on both the success and the failure path, each release guarded so its own exception cannot
     * change the result.
     */
    fun getDuration(file: File, time: String?): String? {

        if (!file.exists()) {
            return time
        }

        val uri = Uri.fromFile(file)
        val filePath = uri.path
        if (TextUtils.isEmpty(filePath)) {
            return time
        }
        val metadataRetriever = MediaMetadataRetriever()
        try {
            metadataRetriever.setDataSource(filePath)
            val duration: String = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            try {
                metadataRetriever.release()
            } catch (e: Exception) {

            }

            return duration
        } catch (e: Exception) {
            try {
                metadataRetriever.release()
            } catch (e: Exception) {

            }
        }

        return time
    }

    override fun warn(task: BaseDownloadTask) {

    }

    /**
     * A failed download shows the error message and closes the dialog; no countdown or MediaStore
     * entry follows.
     */
    override fun error(task: BaseDownloadTask, e: Throwable) {
        activity.showMessage(activity.getString(R.string.error))
        if (activity.dialogDownload != null) {
            activity.dialogDownload!!.dismiss()
        }
    }
}
