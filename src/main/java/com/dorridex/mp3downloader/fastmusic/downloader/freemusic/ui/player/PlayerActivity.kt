/*
 * Shows the player screen, whose views MusicPlayerService drives. The activity binds in onResume;
 * once connected, it hands the service its seek bar, time and title views, buttons, loading view
 * and the now-playing adapter, and the service then updates them. showDownloadDialog saves the
 * playing online song to the music folder, showing progress and a native ad in a dialog.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.app.Dialog
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.ali.tiktokdownloadvideo.base.BaseActivity
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.liulishuo.filedownloader.FileDownloader
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.NowPlayingAdapter
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service.MusicPlayerService

import java.io.File

class PlayerActivity : BaseActivity() {
    /**
     * Null until the service connects, and not cleared on disconnect. showDownloadDialog does
     * nothing while it is null.
     */
    var musicPlayerService: MusicPlayerService? = null
    var mBound = false
    lateinit var nowPlayingAdapter: NowPlayingAdapter
    lateinit var mInterstitialAd: InterstitialAd
    var currentnativeAd: UnifiedNativeAd? = null
    /**
     * Holds the latest download dialog; OnlineTest reads it to check that it shows and closes.
     */
    var dialogDownload: Dialog? = null

    // The service gets this screen's views and the now-playing adapter, then fills them.
    val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val playerService = (service as MusicPlayerService.MusicServiceBinder).service
            musicPlayerService = playerService
            mBound = true
            playerService.sbPlayer = findViewById(R.id.sbPlayer)
            playerService.tvTimePlaying = findViewById(R.id.tvTimePlaying)
            playerService.tvDuration = findViewById(R.id.tvDuration)
            playerService.btnPlayPause = findViewById(R.id.btnPlayPause)
            playerService.btnDownload = findViewById(R.id.btnDownload)
            playerService.tvTitle = findViewById(R.id.tvTitle)
            playerService.tvArtist = findViewById(R.id.tvArtist)
            playerService.loadingView = findViewById(R.id.loadingView)
            // The service gets the adapter, and the adapter's list is then replaced with the
            // service's lstAudio before notifying. This way the now-playing list matches the
            // service's queue on every connect.
            playerService.nowPlayingAdapter = nowPlayingAdapter
            nowPlayingAdapter.listSong.clear()
            nowPlayingAdapter.listSong.addAll(playerService.lstAudio)
            nowPlayingAdapter.notifyDataSetChanged()
            // Runs last, after every view and the adapter are assigned, so the service fills views
            // it already holds.
            playerService.initDataPlayerActivity()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        marginNavigationBar(findViewById(R.id.rootPlayer))
        val rvNowPlaying = findViewById<RecyclerView>(R.id.rvNowPlaying)
        // onCreate runs before onResume binds, so the adapter exists before onServiceConnected
        // fills it. The lambda scrolls the list to the index it is given.
        nowPlayingAdapter = NowPlayingAdapter(this, NowPlayingSongListener(this)) { index ->
            rvNowPlaying.scrollToPosition(index)
        }
        rvNowPlaying.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvNowPlaying.adapter = nowPlayingAdapter
        findViewById<SeekBar>(R.id.sbPlayer).setOnSeekBarChangeListener(PlayerSeekBarListener(this))
        // One listener class serves the six buttons, which it tells apart by the index 0 to 5 it
        // is built with.
        findViewById<View>(R.id.btnPlayPause).setOnClickListener(PlayerActivityClickListener(0, this))
        findViewById<View>(R.id.btnDownload).setOnClickListener(PlayerActivityClickListener(1, this))
        findViewById<View>(R.id.btnBack).setOnClickListener(PlayerActivityClickListener(2, this))
        findViewById<View>(R.id.btnNext).setOnClickListener(PlayerActivityClickListener(3, this))
        findViewById<View>(R.id.btnPrive).setOnClickListener(PlayerActivityClickListener(4, this))
        findViewById<View>(R.id.btnShare).setOnClickListener(PlayerActivityClickListener(5, this))
        findViewById<View>(R.id.btnNowPlaying).setOnClickListener(NowPlayingToggleListener(this))

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ads_full)
        mInterstitialAd.adListener = PlayerAdListener(this)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun onResume() {
        // Binds on every resume, and the connection callback then assigns the views again, so a
        // returning screen is refilled.
        bindService(connection)
        super.onResume()
    }

    override fun onStop() {
        // Unbinds on stop, passing whether a connection is currently up.
        unbindServicePlayMusic(mBound, connection)
        super.onStop()
    }

    override fun onDestroy() {
        currentnativeAd?.destroy()
        super.onDestroy()
    }

    /**
     * Downloads the playing online song into the music folder, named after its title, with the
     * progress in the download dialog.
     */
    fun showDownloadDialog() {
        // Without a bound service there is no URL to fetch, so nothing happens.
        val service = musicPlayerService ?: return
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_download)
        // Not cancelable, so back or an outside tap leaves it open; btnClose dismisses it.
        dialog.setCancelable(false)
        dialog.findViewById<View>(R.id.btnClose).setOnClickListener(DownloadDialogDismissListener(this))
        dialogDownload = dialog

        // A song with no online video falls back to the app's name. A video titled Night Drive is
        // saved as Music/Night Drive.mp3.
        val fileNameSave = service.videoFromSearch?.title ?: getString(R.string.app_name)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        folder.mkdirs()
        val path = File(folder, fileNameSave + ".mp3").absolutePath
        // Downloads from the service's stream URL. The listener gets the dialog's text and
        // progress views, plus the video, the path and the file name.
        FileDownloader.getImpl().create(service.url).setPath(path).setListener(
            DownloadProgressListener(
                this, dialog.findViewById<TextView>(R.id.tvContent),
                dialog.findViewById<RoundCornerProgressBar>(R.id.progressDownload),
                dialog.findViewById<TextView>(R.id.tvProgress), service.videoFromSearch, path, fileNameSave
            )
        ).start()

        // The native ad loads in parallel with the download, and its loaded listener gets the
        // dialog.
        AdLoader.Builder(this, getString(R.string.ads_native_id))
            .forUnifiedNativeAd(NativeAdLoadedListener(this, dialog))
            .withAdListener(AdLoadErrorListener(this))
            .build()
            .loadAd(AdRequest.Builder().build())
        dialog.show()
    }
}
