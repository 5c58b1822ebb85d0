package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener;

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song;

import java.util.ArrayList;

/**
 * Gets the songs SongLoader read from the media store.
 */
public interface SongListenner {
    void onAudioLoadedSuccessful(ArrayList<Song> list);
}
