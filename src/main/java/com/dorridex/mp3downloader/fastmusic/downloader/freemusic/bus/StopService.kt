package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus

/**
 * Posted when playback stops or a screen lost a permission.
 */
class StopService(val isStop: Boolean)
