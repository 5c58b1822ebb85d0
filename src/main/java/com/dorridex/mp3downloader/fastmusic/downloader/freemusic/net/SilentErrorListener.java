/*
 * Volley error listener that ignores every error; code uses the one shared INSTANCE, since the
 * constructor is private.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class SilentErrorListener implements Response.ErrorListener {
    public static final SilentErrorListener INSTANCE = new SilentErrorListener();

    private SilentErrorListener() {

    }

    @Override
    public final void onErrorResponse(VolleyError it) {

    }
}
