/*
 * Callback receiving the suggestion strings RecommendUtils parses from XML.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener;

import java.util.ArrayList;

public interface RecommendListener {
    void onRecommendData(ArrayList<String> list);
}
