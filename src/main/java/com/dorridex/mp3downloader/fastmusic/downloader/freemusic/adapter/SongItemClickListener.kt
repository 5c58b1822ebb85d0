/*
 * Forwards a song row click to the adapter's listener, passing the bound song and position: id 0
 * calls onSongClick and id 1 calls onMoreSongClick.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter

import android.view.View

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song

class SongItemClickListener(val id : Int, val position: Int, val adapter: SongAdapter , val song : Song) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(id){
            // The safe call skips the callback when the adapter has no listener set.
            0 ->  adapter.listener.let {
                it?.onSongClick(song , position)
            }
            1 -> adapter.listener.let {
                it?.onMoreSongClick(song , position)
            }
            else -> throw NullPointerException()
        }

    }
}
