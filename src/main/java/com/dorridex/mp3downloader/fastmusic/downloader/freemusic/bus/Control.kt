package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus

/**
 * Asks MusicPlayerService to run one of its actions (next, prive, togle, stop).
 */
class Control(val action: String)
