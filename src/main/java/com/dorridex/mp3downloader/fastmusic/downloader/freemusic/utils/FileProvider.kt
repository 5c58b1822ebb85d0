package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils

import android.content.Context
import android.content.Intent
import java.io.File

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

/**
 * Adds no behaviour to the library provider apart from holding AUDIO_TYPE and sharing a file.
 */
class FileProvider : androidx.core.content.FileProvider() {

    val AUDIO_TYPE = "audio/mpeg"

    /**
     * Offers the file, through this provider's content URI, to the apps that take audio.
     */
    fun shareFile(path: String, context: Context) {
        val uri = getUriForFile(context, context.packageName + ".provider", File(path))
        val intent = Intent(Intent.ACTION_SEND).setType(AUDIO_TYPE).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
    }
}
