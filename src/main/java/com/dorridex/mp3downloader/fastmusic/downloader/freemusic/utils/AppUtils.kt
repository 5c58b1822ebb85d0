/*
 * Formats a duration in milliseconds as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils

object AppUtils {
    @JvmStatic
    fun convertDuration(duration: Long): String {
        // For 3725000 ms this gives 3725 s, so seconds 5, minutes 2 and hours 1, and the result is
        // 01:02:05.
        var durationNew: Long = duration / 1000
        val seconds = durationNew % 60
        durationNew = durationNew / 60
        val minutes = durationNew % 60
        val hours = durationNew / 60
        val result = ((if (minutes < 10) "0$minutes" else "" + minutes)
                + ":" + (if (seconds < 10) "0$seconds" else "" + seconds))
        if (hours == 0L) return result
        return ((if (hours < 10) "0$hours" else "" + hours)
                + ":" + result)
    }
}
