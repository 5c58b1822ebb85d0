/*
 * Sets up process-wide services when the app starts and provides factories for ExoPlayer data
 * sources. onCreate initialises NewPipe with the downloader from DownloaderImpl, sets up
 * FileDownloader with fixed timeouts, and starts Mobile Ads. The cache used by playback and
 * downloads is created lazily, once per process, under app storage.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.base

import android.app.Application

import androidx.multidex.MultiDex

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.MobileAds
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.extract.DownloaderImpl

import java.io.File

import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.localization.Localization

class BaseApplication : Application() {
    /**
     * The name of the subfolder inside the download directory where SimpleCache keeps its files.
     */
    private val DOWNLOAD_CONTENT_DIRECTORY = "downloads"

    private var userAgent: String? = null
    private var downloadCache: Cache? = null
    private var downloadDirectory: File? = null

    override fun onCreate() {
        super.onCreate()
        // MultiDex is installed first, before the later library calls in this method run.
        MultiDex.install(this)
        // The user agent is stored here for buildHttpDataSourceFactory. It is null until onCreate
        // runs.
        userAgent = Util.getUserAgent(this, getString(R.string.app_name))
        NewPipe.init(getDownloader(), Localization("En", "en"))

        val download = FileDownloader.setupOnApplicationOnCreate(this)
        val configuration = FileDownloadUrlConnection.Configuration()
        // The connect and read timeouts are in milliseconds, so each one is 15 seconds.
        configuration.connectTimeout(15000)
        configuration.readTimeout(15000)
        download.connectionCreator(
            FileDownloadUrlConnection
                .Creator(configuration)
        )


        MobileAds.initialize(this) { }

    }

    fun buildHttpDataSourceFactory(): DefaultHttpDataSourceFactory {
        return DefaultHttpDataSourceFactory(userAgent)
    }

    fun buildReadOnlyCacheDataSource(
        upstreamFactory: DefaultDataSourceFactory, cache: Cache
    ): CacheDataSourceFactory {
        // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error switches to the upstream source
        // instead of failing playback.
        return CacheDataSourceFactory(
            cache, upstreamFactory, FileDataSourceFactory(), null,
            CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null
        )
    }

    /**
     * Synchronized because a directory may hold only one SimpleCache, so two threads must not each
     * build one.
     */
    @Synchronized
    fun getDownloadCache(): Cache {
        if (downloadCache == null) {
            if (downloadDirectory == null) {
                downloadDirectory = getExternalFilesDir(null)
                if (downloadDirectory == null) {
                    // Falls back to internal storage when external app storage is unavailable.
                    downloadDirectory = getFilesDir()
                }
            }
            val downloadContentDirectory = File(downloadDirectory, DOWNLOAD_CONTENT_DIRECTORY)
            // NoOpCacheEvictor never deletes entries, so the cache grows until content is removed
            // some other way.
            downloadCache = SimpleCache(downloadContentDirectory, NoOpCacheEvictor())
        }
        return downloadCache!!
    }

    fun getDownloader(): Downloader {

        // This passes null to DownloaderImpl.init and returns its result, which NewPipe uses for
        // its network requests.
        return DownloaderImpl.init(null)
    }
}
