/*
 * Shows a song list in which each row has album art, the title and a duration-artist line.
 * setaudios swaps in a new list and redraws every row. A tap on the row and a tap on its more
 * button each get their own SongItemClickListener. Each listener receives this adapter, the song
 * and its position. No row is highlighted here, unlike in the now-playing list.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.viewholder.SongViewHolder
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.SongOnClickListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils.AppUtils

class SongAdapter(
    val context: Context?,
    val listener: SongOnClickListener?,
    songIndexListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listSong = ArrayList<Song>()

    override fun getItemCount(): Int {
        return listSong.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder always builds SongViewHolder.
        var songViewHolder = holder as SongViewHolder
        var song = listSong[position]
        songViewHolder.context?.let {
            // Art is looked up by appending albumId to the media-store album art URI, with the
            // logo shown while it loads; a holder without context gets no image request.
            Glide.with(it).load(
                ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    song.albumId
                )
            ).placeholder(R.drawable.logo_200).into(songViewHolder.imgThumb)
        }

        songViewHolder.tvTitle.setText(song.title)
        var duration = song.duration

        var artist = song.artist

        // When the duration or artist is null, the unknow string resource takes its place in the
        // line.
        var stringDuration = if (duration != null) AppUtils.convertDuration(duration.toLong()) else songViewHolder.context?.getString(R.string.unknow)
        var stringArtist = artist ?: songViewHolder.context?.getString(R.string.unknow)
        var stringInfo = "$stringDuration - $stringArtist"
        songViewHolder.tvDuration.setText(stringInfo)
        // Both listeners get the same position, adapter and song; only the first argument differs,
        // 0 for the whole row and 1 for btnMore.
        songViewHolder.itemView.setOnClickListener(SongItemClickListener(0, position, this, song))
        songViewHolder.btnMore.setOnClickListener(SongItemClickListener(1, position, this, song))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)

        return SongViewHolder(context, layoutInflater, parent)
    }

    fun setaudios(list: ArrayList<Song>) {
        // Keeps the caller's list object itself rather than a copy, so later changes to that list
        // show after the next notify.
        listSong = list
        notifyDataSetChanged()
    }

}
