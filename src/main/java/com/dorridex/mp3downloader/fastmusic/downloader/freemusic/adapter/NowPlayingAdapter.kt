/*
 * Lists the songs of the play queue and marks the one playing. The caller fills listSong. Each
 * bound row shows album art, the title and a duration-artist line, and a tap reports the song and
 * its position to SongOnClickListener. setIndexSongPlayer stores the playing song, passes its
 * index to the callback given at construction, and rebinds every row so the highlight follows the
 * song.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter

import android.content.ContentUris
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.viewholder.NowPlayinViewHolder
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.SongOnClickListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils.AppUtils

class NowPlayingAdapter(
    val context: Context?,
    val listener: SongOnClickListener?,
    private var songIndexListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listSong = ArrayList<Song>()
    var currentSong :Song?=null
    override fun getItemCount(): Int {
        return listSong.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder always builds NowPlayinViewHolder.
        var songViewHolder = holder as NowPlayinViewHolder
        var song = listSong[position]
        songViewHolder.context?.let {
            // Album art is found by appending albumId to the media-store album art URI; the logo
            // placeholder shows while it loads, and nothing loads when the holder has no context.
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

        // A null duration or artist is replaced by the unknow string resource in the combined
        // line.
        var stringDuration = if (duration != null) AppUtils.convertDuration(duration.toLong()) else songViewHolder.context?.getString(R.string.unknow)
        var stringArtist = artist ?: songViewHolder.context?.getString(R.string.unknow)
        var stringInfo = "$stringDuration - $stringArtist"
        songViewHolder.tvDuration.setText(stringInfo)
        songViewHolder.itemView.setOnClickListener {
            listener?.onSongClick(song, position)
        }
       // A row matches the current song by case-sensitive path comparison; when currentSong is
       // null, no color is set.
       currentSong?.let{
           if (it.mSongPath.equals(song.mSongPath,false)){
               songViewHolder.tvDuration.setTextColor(Color.parseColor("#2da7b6"))
               songViewHolder.tvTitle.setTextColor(Color.parseColor("#2da7b6"))
           }else{
               songViewHolder.tvDuration.setTextColor(Color.parseColor("#9B9B9B"))
               songViewHolder.tvTitle.setTextColor(Color.parseColor("#000000"))
           }

       }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)

        return NowPlayinViewHolder(context, layoutInflater, parent)
    }
    fun setIndexSongPlayer(song: Song?, index: Int) {
        Log.e("Index", "!=null")
        currentSong=song

        songIndexListener.invoke(index)

        // A full rebind is needed so the previous row loses its highlight and the new one gains
        // it.
        notifyDataSetChanged()
    }
}
