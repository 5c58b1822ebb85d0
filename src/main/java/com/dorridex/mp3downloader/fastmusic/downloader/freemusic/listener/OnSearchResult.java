/*
 * Callback for a search: either a failure with a status string, or the result list together with
 * its keyword.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener;

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch;

import java.util.ArrayList;

public interface OnSearchResult {
    void onSearchFailed(String status);
    void onSearchSuccessful(ArrayList<VideoFromSearch> list,String keyword);
}
