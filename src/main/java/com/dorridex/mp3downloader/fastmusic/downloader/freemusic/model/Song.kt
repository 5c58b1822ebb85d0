package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model

/**
 * One song of the device's media store; duration is in milliseconds and may be unknown.
 */
class Song(
    var mSongPath: String?,
    var title: String?,
    var artist: String?,
    var duration: Int?,
    var albumId: Long
)
