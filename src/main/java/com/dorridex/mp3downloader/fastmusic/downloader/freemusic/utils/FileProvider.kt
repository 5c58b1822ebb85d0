package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils

/**
 * Adds no behaviour to the library provider apart from holding AUDIO_TYPE.
 */
class FileProvider : androidx.core.content.FileProvider() {

    val AUDIO_TYPE = "audio/mpeg"

}
