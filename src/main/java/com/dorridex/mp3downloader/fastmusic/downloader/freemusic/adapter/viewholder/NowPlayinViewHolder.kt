/*
 * Holds the views of one now-playing song row, so an adapter can fill the thumbnail, title and
 * duration on each bind without searching the layout again.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The constructor inflates item_song_nowplaying against the parent without attaching it, because
 * RecyclerView attaches the row itself, and then resolves the three views once.
 */
class NowPlayinViewHolder(val context: Context?, inflater : LayoutInflater, parent: ViewGroup)
    : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_song_nowplaying, parent, false)) {
        var imgThumb: CircleImageView = itemView.findViewById(R.id.imgThumb)
        /**
         * The title is shown in the view with id tv_album_name.
         */
        var tvTitle: TextView = itemView.findViewById(R.id.tv_album_name)
        var tvDuration : TextView = itemView.findViewById(R.id.tv_duration)
}
