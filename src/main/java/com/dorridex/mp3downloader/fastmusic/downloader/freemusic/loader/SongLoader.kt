/*
 * Queries the external audio table for rows flagged as music and builds a Song per row. The whole
 * list goes to the listener in one call, on the caller's thread. setsortorder must run before
 * loadInBackground to take effect.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.loader

import android.content.Context
import android.provider.MediaStore

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.SongListenner
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song

/**
 * Reads the music of the device's media store, in the sort order set, and hands it to the listener.
 */
class SongLoader(val context: Context, val listener: SongListenner) {
    private var sortOrder: String? = null

    fun setsortorder(order: String) {
        sortOrder = order
    }

    fun loadInBackground() {
        val list = ArrayList<Song>()
        val projection = arrayOf(
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID
        )
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
            MediaStore.Audio.Media.IS_MUSIC + " != 0", null, sortOrder
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // getInt would turn a null duration into 0, so the check keeps it unknown instead.
                // Indices follow the projection: 0 path, 1 title, 2 artist, 3 duration, 4 album
                // id.
                val duration = if (cursor.isNull(3)) null else cursor.getInt(3)
                list.add(Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), duration, cursor.getLong(4)))
            }
        }
        // Reached even when the query gives no cursor, so the listener then gets an empty list.
        listener.onAudioLoadedSuccessful(list)
    }
}
