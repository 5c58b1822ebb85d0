/*
 * Handles taps in the now-playing list. The tapped song is marked in nowPlayingAdapter. When the
 * activity's musicPlayerService is non-null, its songPos is set to the tapped position and
 * setDataSource is called with an empty string. onMoreSongClick does nothing.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.SongOnClickListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song

class NowPlayingSongListener(val activity: PlayerActivity) : SongOnClickListener {
    override fun onMoreSongClick(song: Song, position: Int) {

    }

    override fun onSongClick(song: Song, songPos: Int) {
        activity.nowPlayingAdapter.setIndexSongPlayer(song, songPos)


        if (activity.musicPlayerService != null) {
            activity.musicPlayerService!!.songPos = songPos
            activity.musicPlayerService!!.setDataSource("")
        }
    }
}
