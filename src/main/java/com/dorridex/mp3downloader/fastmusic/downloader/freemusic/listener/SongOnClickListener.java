package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener;

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song;

/**
 * A tap on a song row, or on its more button.
 */
public interface SongOnClickListener {
    void onSongClick(Song song, int songPos);

    void onMoreSongClick(Song song, int songPos);
}
