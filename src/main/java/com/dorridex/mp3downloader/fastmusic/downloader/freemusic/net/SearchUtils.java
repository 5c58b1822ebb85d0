/*
 * Sends one GET asking for up to 25 videos that match a keyword, through the shared Volley queue,
 * and turns the JSON reply into VideoFromSearch objects. Each item's id, snippet texts, default
 * thumbnail and duration are read. The listener gets either the whole list with the keyword or a
 * single failure message.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.net;

import android.content.Context;
import android.net.Uri;

import com.ali.chiasenhac.net.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.OnSearchResult;
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch;
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the video site for a keyword and hands the videos found to the listener.
 */
public class SearchUtils {
    public Context context;

    public SearchUtils(Context context) {
        this.context = context;
    }

    public void search(OnSearchResult listener, String keyword) {
        // The keyword is URI-encoded, so spaces and symbols survive in the query string.
        String url = "http://www.googleapis.com/youtube/v3/search?part=snippet&type=video&maxResults=25&q=" + Uri.encode(keyword);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            ArrayList<VideoFromSearch> list = new ArrayList<>();
            try {
                JSONArray items = response.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject snippet = item.getJSONObject("snippet");
                    // contentDetails.duration is ISO 8601, e.g. PT3M25S, shown as 03:25.
                    Matcher part = Pattern.compile("([\\d.]+)([DHMS])").matcher(item.getJSONObject("contentDetails").getString("duration"));
                    long duration = 0;
                    while (part.find()) duration += (long) (Double.parseDouble(part.group(1)) * new long[]{1000, 60000, 3600000, 86400000}["SMHD".indexOf(part.group(2))]);
                    list.add(new VideoFromSearch(0, item.getJSONObject("id").getString("videoId"), snippet.getString("title"),
                            snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url"), snippet.getString("channelId"),
                            snippet.getString("publishedAt"), snippet.getString("channelTitle"), snippet.getString("description"),
                            AppUtils.convertDuration(duration), false));
                }
            } catch (JSONException e) {
                // One malformed item fails the whole search, and no partial list is delivered.
                listener.onSearchFailed(e.getMessage());
                return;
            }
            listener.onSearchSuccessful(list, keyword);
        }, error -> listener.onSearchFailed(error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : String.valueOf(error)));
        VolleySingleton.Companion.getInstance(context).getRequestQueue().add(request);
    }
}
