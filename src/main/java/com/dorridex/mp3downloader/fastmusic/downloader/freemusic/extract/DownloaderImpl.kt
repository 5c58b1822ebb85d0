/*
 * Serves the extractor's page requests with one blocking GET per call. Each GET sends the stored
 * user agent and returns the status code with the whole body read as text. init is the only way to
 * build one.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.extract

import java.net.HttpURLConnection
import java.net.URL

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Response

/**
 * The extractor's HTTP client: plain HttpURLConnection GETs with the given user agent.
 */
class DownloaderImpl private constructor(private val userAgent: String) : Downloader() {

    override fun get(url: String): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.setRequestProperty("User-Agent", userAgent)
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        try {
            val code = connection.responseCode
            // From status 400 up, the body is read from the error stream, so failed pages still
            // return their text along with the code.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return Response(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            // Runs even when reading throws.
            connection.disconnect()
        }
    }

    companion object {
        /**
         * A null user agent takes a desktop browser's.
         */
        @JvmStatic
        fun init(userAgent: String?): DownloaderImpl {
            return DownloaderImpl(userAgent ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:68.0) Gecko/20100101 Firefox/68.0")
        }
    }
}
