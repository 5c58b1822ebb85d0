package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.PareSongDone
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch

import org.greenrobot.eventbus.EventBus
import org.schabi.newpipe.extractor.stream.StreamInfo

/**
 * Asks the extractor for the video's audio stream and posts its URL as a PareSongDone.
 */
class PareAudioUrl(val video: VideoFromSearch?) : Runnable {
    override fun run() {
        try {
            val info = StreamInfo.getInfo("http://www.youtube.com/watch?v=" + video!!.videoId)
            EventBus.getDefault().post(PareSongDone(true, info.audioStreams[0].url))
        } catch (e: Exception) {
            EventBus.getDefault().post(PareSongDone(false, ""))
        }
    }
}
