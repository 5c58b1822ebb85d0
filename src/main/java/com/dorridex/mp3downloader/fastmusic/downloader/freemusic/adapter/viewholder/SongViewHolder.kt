/*
 * Holds the views of one song list row, inflated from item_song, so an adapter can set the
 * thumbnail, title and duration and react to the more button on each bind.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The row is inflated against the parent without attaching it; RecyclerView adds it itself. Each
 * view is then looked up once.
 */
class SongViewHolder(val context: Context?, inflater : LayoutInflater, parent: ViewGroup)
    : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_song, parent, false)) {
        var imgThumb: CircleImageView = itemView.findViewById(R.id.imgThumb)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_album_name)
        var tvDuration : TextView = itemView.findViewById(R.id.tv_duration)
        /**
         * btnMore is the only view this row has beyond the now-playing row.
         */
        var btnMore : ImageView = itemView.findViewById(R.id.btnMore)
}
