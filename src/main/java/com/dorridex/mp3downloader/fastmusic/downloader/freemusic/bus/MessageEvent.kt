package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus

/**
 * The event BaseActivity subscribes to.
 */
class MessageEvent
