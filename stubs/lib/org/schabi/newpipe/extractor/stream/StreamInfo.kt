// Stand-in for NewPipe's extractor (not served here): reads a watch page's player response
// through the Downloader given to NewPipe.init and keeps its audio formats.
package org.schabi.newpipe.extractor.stream

import java.io.IOException

import org.json.JSONObject
import org.schabi.newpipe.extractor.NewPipe

class StreamInfo(val url: String, val audioStreams: List<AudioStream>) {
    companion object {
        @JvmStatic
        fun getInfo(url: String): StreamInfo {
            val response = NewPipe.getDownloader().get(url)
            if (response.responseCode() != 200) throw IOException("HTTP " + response.responseCode() + " for " + url)
            val formats = JSONObject(response.responseBody()).getJSONObject("streamingData").getJSONArray("adaptiveFormats")
            val audio = (0 until formats.length()).map { formats.getJSONObject(it) }
                .filter { it.getString("mimeType").startsWith("audio/") }
                .map { AudioStream(it.getString("url"), it.getString("mimeType")) }
            if (audio.isEmpty()) throw IOException("no audio stream in " + url)
            return StreamInfo(url, audio)
        }
    }
}
