package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus

/**
 * Result of PareAudioUrl: the audio stream URL when isSuccess is true.
 */
class PareSongDone(val isSuccess: Boolean, val url: String)
