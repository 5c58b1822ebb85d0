/*
 * Runs audio playback in a foreground service around one ExoPlayer at a time. It plays either a
 * local song queue (lstAudio at songPos) or a single online item (videoFromSearch). Playback state
 * is mirrored into a media notification and into screen views that bound clients assign to the
 * public fields. setAudio stores the queue and setDataSource rebuilds the player; the first READY
 * state fills the views and starts per-view progress Runnables that repost every mInterval ms.
 * Notification broadcasts, EventBus Control events, start intents, headset changes and audio-focus
 * changes all end in next, prive, toglePlay or the stop branch of onStartCommand.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.airbnb.lottie.LottieAnimationView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.NowPlayingAdapter
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.base.BaseApplication
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.Control
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.PareSongDone
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.StopService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils.AppUtils
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget.PlayerView

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicPlayerService : Service() {
    /**
     * Mini-player widgets that screens assign; each stays null until set, and every access below
     * goes through ?. so a screen that was never bound is skipped. setPlayerState, visibility and
     * initDataView are pushed to all three in parallel.
     */
    var libraryPlayerView: PlayerView? = null
    var mainPlayerView: PlayerView? = null
    var playerViewSearch: PlayerView? = null
    /**
     * Seek bar, time labels and buttons refreshed by mProgressSmall, initDataPlayerActivity and
     * toglePlay; values are milliseconds from the player.
     */
    var sbPlayer: SeekBar? = null
    /**
     * Each progress bar is driven by its own Runnable below and must be posted to and removed from
     * that same bar.
     */
    var pbControlSearch: RoundCornerProgressBar? = null
    var pbControlMain: RoundCornerProgressBar? = null
    var pbControlLibrary: RoundCornerProgressBar? = null
    var tvTimePlaying: TextView? = null
    var tvDuration: TextView? = null
    var btnPlayPause: ImageButton? = null
    var btnDownload: ImageView? = null
    /**
     * Refresh period in milliseconds for every progress Runnable, passed to postDelayed as a Long.
     */
    val mInterval = 1000
    /**
     * Cleared together with trackSelector and durationSet whenever setDataSource tears down the
     * previous player.
     */
    var mediaSource: MediaSource? = null
    var trackSelector: DefaultTrackSelector? = null
    var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Guards the one-time refresh in the player listener: reset on a new source, on BUFFERING and
     * on ENDED, and set after the first READY. Later READY callbacks, such as those fired when
     * playWhenReady flips, then only hide the loading view.
     */
    var durationSet: Boolean = false
    var tvTitle: TextView? = null
    var tvArtist: TextView? = null
    var nowPlayingAdapter: NowPlayingAdapter? = null
    /**
     * True while a single online item plays instead of lstAudio; it selects titles, artwork, skip
     * behaviour, end-of-track handling and error handling throughout the class.
     */
    var IS_ONLINE = false
    var videoFromSearch: VideoFromSearch? = null
    /**
     * Last url from setAudio or a successful pareSong; initDataPlayerActivity shows btnDownload
     * only when it is non-empty, and the offline start intent blanks it.
     */
    var url: String? = ""
    var mExoPlayer: SimpleExoPlayer? = null
    /**
     * Assigned in setDataSource before buildMediaSource reads it, so buildMediaSource depends on
     * setDataSource having run first.
     */
    var dataSourceFactory: DataSource.Factory? = null
    /**
     * Index into lstAudio; next and prive keep it within 0..size-1, but setAudio stores it as
     * given, and getCurrent and the title lookups index the list with it directly.
     */
    var songPos: Int = 0
    var loadingView: LottieAnimationView? = null
    /**
     * Obtained in showNotification and again on READY; toglePlay skips its notify calls while this
     * is still null.
     */
    var notificationManager: NotificationManager? = null
    val name: CharSequence = "MusicPlayer"
    /**
     * One id is shared by startForeground, every notify and cancel, so each update replaces the
     * single notification.
     */
    val NOTIFICATION_ID = 152999
    /**
     * Channel created in showNotification on O and later, and deleted again by the stop branch so
     * the next showNotification recreates it.
     */
    val CHANNEL_NOTIFICATION_ID = "com.example.downloadmusic"
    /**
     * Local queue; setAudio replaces it with a copy, and both the online start intent and the stop
     * branch clear it.
     */
    var lstAudio: ArrayList<Song> = ArrayList()
    /**
     * Kept after showNotification so later code can change the title, toggle icon and large icon
     * and then rebuild. Action index 1 is the play/pause toggle because of the addAction order.
     */
    var mBuilder: NotificationCompat.Builder? = null
    /**
     * True from showNotification until stop. It makes showNotification run only once and gates the
     * focus and headset reactions and the notification teardown.
     */
    var isServiceRunning: Boolean = false
    /**
     * Component given to registerMediaButtonEventReceiver in onCreate.
     */
    var mediaControlReceiver: ComponentName? = null
    /**
     * Only permanent focus loss reacts; transient losses are ignored. It pauses through toglePlay
     * only while foreground and while playWhenReady is true, and any exception from that path is
     * swallowed. The same listener object must go to requestAudioFocus and abandonAudioFocus for
     * the abandon to match.
     */
    val afChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (isServiceRunning) {
                mExoPlayer?.let { exoPlayer ->
                    try {
                        if (isPlaying()) {
                            toglePlay()
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
    /**
     * Created in onCreate just before registerReceiver and unregistered in onDestroy; it receives
     * the four notification action strings.
     */
    lateinit var broadcastControl: BroadcastControl
    /**
     * Set in onCreate; the requestAudioFocus calls use !!, so they need onCreate to have run
     * first.
     */
    var audioManager: AudioManager? = null
    /**
     * Last seen headset state, starting false. ACTION_HEADSET_PLUG is a sticky broadcast, so
     * registering in onCreate delivers the current state at once. Because isServiceRunning is
     * still false at that point, the state is only recorded.
     */
    var headsetConnected: Boolean = false
    /**
     * Self-rescheduling ticker for the seek bar and time labels. Each run copies duration,
     * position and buffered position in ms, then posts itself again after mInterval. The chain
     * ends when removeCallbacks is called, when sbPlayer or mExoPlayer is null, or when an
     * exception is thrown before the repost.
     */
    val mProgressSmall = object : Runnable {
        override fun run() {
            mExoPlayer?.let { exoPlayer ->
                try {
                    sbPlayer?.let { seekBar ->
                        seekBar.max = exoPlayer.duration.toInt()
                        seekBar.progress = exoPlayer?.currentPosition?.toInt() ?: 0
                        seekBar.secondaryProgress = exoPlayer?.bufferedPosition?.toInt() ?: 0
                        // The repost comes before the label updates, so a failure in those later
                        // lines does not break the chain.
                        seekBar.postDelayed(this, mInterval.toLong())

                        seekBar.progress = exoPlayer?.currentPosition?.toInt()!!
                        // AppUtils.convertDuration turns the millisecond values into the label
                        // text; the stop branch writes "00:00" itself.
                        tvTimePlaying?.text = AppUtils.convertDuration(exoPlayer?.currentPosition!!)
                        tvDuration?.text = AppUtils.convertDuration(exoPlayer?.duration!!)
                    }
                } catch (e: Exception) {
                }

            }
        }
    }
    /**
     * The same ticker pattern for the search progress bar, using Float values; toglePlay and the
     * stop branch remove it from pbControlSearch.
     */
    val mProgressControlSearch = object : Runnable {
        override fun run() {
            mExoPlayer?.let { exoPlayer ->
                try {
                    pbControlSearch?.let { roundCornerProgressBar ->
                        roundCornerProgressBar.max = exoPlayer.duration.toFloat()
                        roundCornerProgressBar.progress = exoPlayer?.currentPosition?.toFloat() ?: 0f
                        roundCornerProgressBar.secondaryProgress = exoPlayer?.bufferedPosition?.toFloat() ?: 0f
                        // Reposting comes first here as well, so only the lines above can end the
                        // chain on an exception.
                        roundCornerProgressBar.postDelayed(this, mInterval.toLong())

                        roundCornerProgressBar.progress = exoPlayer?.currentPosition?.toFloat()!!
                    }
                } catch (e: Exception) {
                }

            }
        }
    }
    /**
     * The ticker for pbControlMain; it is started by initDataMainActivity and toglePlay, and
     * removed on pause and stop.
     */
    val mProgressControlMain = object : Runnable {
        override fun run() {
            mExoPlayer?.let { exoPlayer ->
                try {
                    pbControlMain?.let { roundCornerProgressBar ->
                        roundCornerProgressBar.max = exoPlayer.duration.toFloat()
                        roundCornerProgressBar.progress = exoPlayer?.currentPosition?.toFloat() ?: 0f
                        roundCornerProgressBar.secondaryProgress = exoPlayer?.bufferedPosition?.toFloat() ?: 0f
                        roundCornerProgressBar.postDelayed(this, mInterval.toLong())

                        roundCornerProgressBar.progress = exoPlayer?.currentPosition?.toFloat()!!
                    }
                } catch (e: Exception) {
                }

            }
        }
    }
    /**
     * The ticker for pbControlLibrary, whose bar comes from initLibraryPlayerView; it is started
     * by initDataLibraryActivity and toglePlay.
     */
    val mProgressControlLibrary = object : Runnable {
        override fun run() {
            mExoPlayer?.let { exoPlayer ->
                try {
                    pbControlLibrary?.let { roundCornerProgressBar ->
                        roundCornerProgressBar.max = exoPlayer.duration.toFloat()
                        roundCornerProgressBar.progress = exoPlayer?.currentPosition?.toFloat() ?: 0f
                        roundCornerProgressBar.secondaryProgress = exoPlayer?.bufferedPosition?.toFloat() ?: 0f
                        roundCornerProgressBar.postDelayed(this, mInterval.toLong())

                        roundCornerProgressBar.progress = exoPlayer?.currentPosition?.toFloat()!!
                    }
                } catch (e: Exception) {
                }

            }
        }
    }
    /**
     * An unplug (state 0 after a connect) pauses, and a plug (state 1 after a disconnect) resumes;
     * both act only while the service is foreground. Comparing against headsetConnected means a
     * repeated broadcast with the same state does nothing.
     */
    val headsetListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without a state extra are ignored; for example, connected with state 0 takes
            // the pause branch, while disconnected with state 0 changes nothing.
            if (intent.hasExtra("state")) {
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false
                    if (isServiceRunning) {
                        mExoPlayer?.let { exoPlayer ->
                            try {
                                if (isPlaying()) {
                                    toglePlay()
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true
                    if (isServiceRunning) {
                        mExoPlayer?.let { exoPlayer ->
                            if (!isPlaying()) {
                                toglePlay()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the bound screens this running service.
     */
    inner class MusicServiceBinder : Binder() {
        /**
         * Returns the outer service instance, so a client bound in the same process calls its
         * methods and sets its view fields directly.
         */
        val service: MusicPlayerService
            get() = this@MusicPlayerService
    }

    /**
     * Queues a copy of list from songPos; the caller then plays it with setDataSource.
     */
    fun setAudio(list: ArrayList<Song>, songPos: Int, isOnline: Boolean, url: String, video: VideoFromSearch?) {
        // A copy, so later changes to the caller's list do not alter the queue.
        lstAudio = ArrayList(list)
        // No range check is made here; getCurrent later indexes lstAudio with this value as is.
        this.songPos = songPos
        IS_ONLINE = isOnline
        this.url = url
        videoFromSearch = video
    }

    fun initLibraryPlayerView(playerView: PlayerView) {
        libraryPlayerView = playerView
        // Takes the view's own progress bar so mProgressControlLibrary and the stop branch can
        // drive it.
        pbControlLibrary = playerView.pbPlayerView()
    }

    /**
     * A single binder instance; every onBind returns it.
     */
    val mBinder: IBinder = MusicServiceBinder()

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        // EventBus delivers any stored sticky PareSongDone or Control event to the sticky
        // subscribers as soon as registration happens.
        EventBus.getDefault().register(this)
        audioManager = getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        broadcastControl = BroadcastControl()
        // These are the four actions sent by the notification buttons; the same strings are
        // matched in onStartCommand and onMessageEvent.
        val filter = IntentFilter()
        filter.addAction("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next")
        filter.addAction("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive")
        filter.addAction("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle")
        filter.addAction("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop")
        registerReceiver(broadcastControl, filter)

        // Hardware media buttons are routed to MediaControlButtonReceiver through the audio
        // manager.
        mediaControlReceiver = ComponentName(getPackageName(), MediaControlButtonReceiver::class.java.getName())
        audioManager!!.registerMediaButtonEventReceiver(mediaControlReceiver!!)
        val filterHeadSet = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        // Registration delivers the sticky headset state straight away; see headsetConnected.
        registerReceiver(headsetListener, filterHeadSet)
    }

    /**
     * Undoes what onCreate registered, releases the player if one exists, and gives up focus using
     * the same listener that requested it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(broadcastControl)
        unregisterReceiver(headsetListener)
        mExoPlayer?.release()
        audioManager?.abandonAudioFocus(afChangeListener)
    }

    /**
     * Dispatches start intents by action string. Only the stop branch returns START_NOT_STICKY, so
     * a stopped service is not recreated. Every other path, including a null intent from a sticky
     * restart, returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (intent != null && action != null) {
            // Online start: the service goes foreground first, then the local queue is cleared.
            // The item is read from the extra whose key equals the action string and handed to
            // PareAudioUrl on a new thread. setDataSource is not called here; for online items it
            // is called from pareSong.
            if (action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_online") {
                showNotification()
                lstAudio.clear()
                IS_ONLINE = true
                videoFromSearch = intent.getParcelableExtra("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_online")
                Thread(PareAudioUrl(videoFromSearch)).start()
            } else if (action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_ofline") {
                // Offline start only clears the online state and goes foreground; it leaves
                // lstAudio alone and does not start playback.
                IS_ONLINE = false
                url = ""
                videoFromSearch = null
                showNotification()
            } else if (action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next") {
                next()
            } else if (action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive") {
                prive()
            } else if (action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle") {
                toglePlay()
            } else if (action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop") {
                // Stop: releases the player and focus, zeroes and halts every progress view, hides
                // the mini players, clears the queue, and leaves foreground when the notification
                // had been shown.
                try {
                    if (mExoPlayer != null) {
                        mExoPlayer?.stop()
                        mExoPlayer?.release()
                        // With mExoPlayer null, isPlaying returns false and toglePlay does nothing
                        // until setDataSource builds a new player.
                        mExoPlayer = null
                    }
                    audioManager?.abandonAudioFocus(afChangeListener)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Each view is reset to 0 and its ticker removed, so the views stop polling the
                // now-null player.
                sbPlayer?.let { seekBar ->
                    seekBar.progress = 0
                    seekBar.removeCallbacks(mProgressSmall)
                    tvTimePlaying?.let { textview ->
                        textview.text = "00:00"
                    }
                    tvTimePlaying?.removeCallbacks(mProgressSmall)
                }
                pbControlSearch?.let { roundCornerProgressBar ->
                    roundCornerProgressBar.progress = 0.toFloat()
                    roundCornerProgressBar.removeCallbacks(mProgressControlSearch)
                }
                pbControlMain?.let { roundCornerProgressBar ->
                    roundCornerProgressBar.progress = 0.toFloat()
                    roundCornerProgressBar.removeCallbacks(mProgressControlMain)
                }
                pbControlLibrary?.let { roundCornerProgressBar ->
                    roundCornerProgressBar.progress = 0.toFloat()
                    roundCornerProgressBar.removeCallbacks(mProgressControlLibrary)
                }

                lstAudio.clear()
                IS_ONLINE = false
                playerViewSearch?.visibility = View.GONE
                mainPlayerView?.visibility = View.GONE
                libraryPlayerView?.visibility = View.GONE
                // The notification teardown runs only if showNotification ran; a stop before that
                // posts no StopService.
                if (isServiceRunning) {
                    // stopForeground(true) leaves foreground and removes the notification; on O and
                    // later the channel is then deleted and showNotification creates it again.
                    stopForeground(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager?.deleteNotificationChannel(CHANNEL_NOTIFICATION_ID)
                    }
                    notificationManager?.cancel(NOTIFICATION_ID)
                    // A sticky post, so a subscriber that registers after the stop still receives
                    // StopService(true).
                    EventBus.getDefault().postSticky(StopService(true))
                }
                isServiceRunning = false

                // The stop branch returns here, skipping the START_STICKY at the end.
                return Service.START_NOT_STICKY
            }
        }
        return Service.START_STICKY
    }

    /**
     * Idempotent through isServiceRunning: the first call creates the channel, builds the
     * notification with four broadcast buttons and a tap that opens PlayerActivity, and makes the
     * service foreground. Later calls return at once.
     */
    fun showNotification() {
        if (isServiceRunning) {
            return
        }
        isServiceRunning = true
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance with vibration disabled.
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(CHANNEL_NOTIFICATION_ID, name, importance)
            mChannel.enableVibration(false)
            mChannel.enableLights(true)
            notificationManager?.createNotificationChannel(mChannel)
        }

        val notifyNextIntent = Intent("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next")
        val notifyPriveIntent = Intent("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive")
        val notifyStopIntent = Intent("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop")
        val notifyTogleIntent = Intent("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle")

        // All four use request code 0, but their actions differ, so the system keeps them as
        // separate PendingIntents rather than merging them.
        val notifyNextPendingIntent = PendingIntent.getBroadcast(this, 0, notifyNextIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notifyPriveintPendingIntent = PendingIntent.getBroadcast(this, 0, notifyPriveIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notifyStopPendingIntent = PendingIntent.getBroadcast(this, 0, notifyStopIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notifyTogglePendingIntent = PendingIntent.getBroadcast(this, 0, notifyTogleIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val openPlayerIntent = Intent(getApplicationContext(), PlayerActivity::class.java)
        openPlayerIntent.setAction("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.main_open")
        openPlayerIntent.putExtra("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.open_from_notification", true)
        // CLEAR_TOP with SINGLE_TOP reuses a PlayerActivity already at the top, passing it this
        // intent rather than stacking a new copy.
        openPlayerIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntentOpenMain = PendingIntent.getActivity(this, 0, openPlayerIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        val title: String?
        val artist: String?
        if (IS_ONLINE) {
            title = videoFromSearch?.title
            artist = getString(R.string.unknow)
        } else {
            title = if (lstAudio.isNotEmpty()) lstAudio.get(songPos).title else getString(R.string.songs)
            artist = if (lstAudio.isNotEmpty()) lstAudio.get(songPos).artist else getString(R.string.tit_artist)
        }

        mBuilder = NotificationCompat.Builder(getApplicationContext(), CHANNEL_NOTIFICATION_ID).apply {
            setSmallIcon(R.drawable.logo)
            setShowWhen(false)
            setContentTitle(title)
            setContentText(artist)
            setSubText(getString(R.string.now_playing))
            setContentIntent(pendingIntentOpenMain)

            // The order fixes the indices: 0 prev, 1 toggle, 2 next, 3 close. The toggle at index
            // 1 is rewritten later, and the compact view shows 0, 1 and 2, leaving Close out.
            addAction(R.drawable.noti_prive, "Prive", notifyPriveintPendingIntent)
            addAction(R.drawable.noti_play, "Pause", notifyTogglePendingIntent)
            addAction(R.drawable.noti_next, "next", notifyNextPendingIntent)
            addAction(R.drawable.noti_close, "Close", notifyStopPendingIntent)

            setStyle(MediaStyle().setShowActionsInCompactView(0, 1, 2))
        }

        // The notification starts with the play icon on the toggle; the first READY or toglePlay
        // switches it to match playWhenReady.
        startForeground(NOTIFICATION_ID, mBuilder?.build());
    }

    /**
     * Loads a bitmap with Glide and sets it as the notification's large icon, re-notifying on
     * success; on failure it uses the decoded logo instead. Online items always load the logo,
     * while offline items load album art from MediaStore for the current song.
     */
    fun setArtWork() {
        if (IS_ONLINE) {
            Glide.with(this@MusicPlayerService).asBitmap()
                    .load(R.drawable.logo)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            mBuilder?.setLargeIcon(resource)
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            mBuilder?.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.logo))
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        }
                    })
        } else {
            Glide.with(this@MusicPlayerService).asBitmap()
                    .load(getCurrent()?.let { s ->
                        val sArtWorkUri = "content://media/external/audio/albumart"
                        val albumArtUri = Uri.parse(sArtWorkUri)
                        ContentUris.withAppendedId(albumArtUri, s.albumId)
                    })
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            mBuilder?.setLargeIcon(resource)
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            mBuilder?.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.logo))
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        }
                    })
        }
    }

    /**
     * Chooses the source class from the uri using Util.inferContentType, which looks at the path
     * extension. A .mpd uri goes to DASH, .ism to SmoothStreaming and .m3u8 to HLS. Anything else,
     * such as a local ".../song.mp3" path, gets the progressive source. All of them read through
     * dataSourceFactory.
     */
    fun buildMediaSource(uri: Uri): MediaSource {
        return when (val type = Util.inferContentType(uri, null)) {
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            else -> {
                // Any other result from inferContentType raises an exception here; setDataSource
                // catches it and prints it.
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * Being sticky, an event posted before this service registered is still delivered on
     * registration, on the main thread. Success plays the url and shows the download button;
     * failure hides the button and shows a toast.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun pareSong(action: PareSongDone) {
        if (action.isSuccess) {
            setDataSource(action.url)
            url = action.url
            btnDownload?.visibility = View.VISIBLE
        } else {
            btnDownload?.visibility = View.GONE
            showMessage(getString(R.string.error))
        }
    }

    /**
     * Handles the same four actions as the broadcasts. Stop is routed through startService, so the
     * single teardown in onStartCommand runs for it too.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(action: Control) {
        if (action.action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next") {
            next()
        } else if (action.action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive") {
            prive()
        } else if (action.action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle") {
            toglePlay()
        } else if (action.action == "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop") {
            val stopIntent = Intent(this@MusicPlayerService, MusicPlayerService::class.java)
            stopIntent.setAction("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop")
            startService(stopIntent)
        }
    }

    /**
     * Rebuilds the whole player on each call. It releases the old player, builds a cached data
     * source and adaptive track selection, attaches a listener that drives views and the
     * notification, then prepares. source is read only online; offline it plays getCurrent's
     * mSongPath, which is why next and prive pass an empty string.
     */
    fun setDataSource(source: String) {
        if (mExoPlayer != null) {
            mExoPlayer?.stop()
            mExoPlayer?.release()
            mExoPlayer = null
            mediaSource = null
            trackSelector = null
            durationSet = false
        }
        // A DefaultDataSourceFactory over BaseApplication's HTTP factory, wrapped with the cache
        // from getDownloadCache. DefaultDataSourceFactory also handles file and content uris, so
        // local paths go through the same factory.
        dataSourceFactory = (application as BaseApplication).buildReadOnlyCacheDataSource(DefaultDataSourceFactory(application,
                (application as BaseApplication).buildHttpDataSourceFactory()), (application as BaseApplication).getDownloadCache())

        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()

        val renderersFactory = DefaultRenderersFactory(this)
        trackSelector = DefaultTrackSelector(trackSelectionFactory)
        trackSelector!!.setParameters(trackSelectorParameters)
        val loadControl = DefaultLoadControl()
        mExoPlayer = SimpleExoPlayer.Builder(getApplicationContext(), renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build()
        mExoPlayer?.addAnalyticsListener(EventLogger(trackSelector))
        mExoPlayer?.addListener(object : Player.EventListener {
            // Drives the views from player state. The first READY after a new source fills every
            // view, updates the notification text, toggle icon and artwork, and sets durationSet;
            // every READY hides the loading view.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        if (!durationSet) {
                            initDataLibraryActivity()
                            initDataMainActivity()
                            initDataPlayerActivity()
                            initDataSearchActivity()

                            val title: String?
                            val artist: String?
                            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // The same title and artist rules as showNotification, except that an
                            // empty offline queue gives empty strings.
                            if (IS_ONLINE) {
                                title = videoFromSearch?.title
                                artist = getString(R.string.unknow)
                            } else {
                                if (lstAudio.size > 0) {
                                    title = if (lstAudio.isNotEmpty()) lstAudio.get(songPos).title else getString(R.string.songs)
                                    artist = if (lstAudio.isNotEmpty()) lstAudio.get(songPos).artist else getString(R.string.tit_artist)
                                } else {
                                    title = ""
                                    artist = ""
                                }
                            }
                            if (mBuilder != null) {
                                mBuilder?.setContentTitle(title)?.setContentText(artist)
                                notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                if (mExoPlayer != null) {
                                    // playWhenReady decides the icon, not the actual playback
                                    // state: true shows pause and false shows play.
                                    if (mExoPlayer?.playWhenReady!!) {
                                        if (notificationManager != null) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                // On M and later the toggle action's icon is held in
                                                // an IconCompat, so its resource id field is
                                                // overwritten. Below M the Action's icon int is set
                                                // instead; both then rebuild and re-notify.
                                                val notificationAction: NotificationCompat.Action? = mBuilder!!.mActions.get(1)
                                                notificationAction?.getIconCompat()?.mInt1 = R.drawable.noti_pause
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                                            } else {
                                                mBuilder!!.mActions.get(1).icon = R.drawable.noti_pause
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                                            }
                                        }
                                    } else {
                                        if (notificationManager != null) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                val notificationAction: NotificationCompat.Action? = mBuilder!!.mActions.get(1)
                                                notificationAction?.getIconCompat()?.mInt1 = R.drawable.noti_play
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                                            } else {
                                                mBuilder!!.mActions.get(1).icon = R.drawable.noti_play
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                                            }
                                        }
                                    }
                                }
                                setArtWork()
                            }
                            setArtWork()
                            durationSet = true
                        }
                        showLoading(false)
                    }
                    // Online items stop the service after one play. An offline queue stops at its
                    // last index and otherwise advances; with size 3, songPos 2 stops while
                    // songPos 1 moves to 2.
                    Player.STATE_ENDED -> {
                        durationSet = false
                        if (IS_ONLINE) {
                            EventBus.getDefault().post(Control("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop"))
                        } else if (lstAudio.isNotEmpty()) {
                            if (songPos == lstAudio.size - 1) {
                                EventBus.getDefault().post(Control("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop"))
                            } else {
                                next()
                            }
                        }
                    }
                    // Clearing durationSet makes the next READY run the full refresh again, so the
                    // views catch up after a seek or stall.
                    Player.STATE_BUFFERING -> {
                        durationSet = false
                        showLoading(true)
                    }
                    else -> {
                    }
                }
            }

            // Offline, a failed track skips to the next one, and next shows a toast when at the
            // end; online shows an error and stops the service through a Control event.
            override fun onPlayerError(p0: ExoPlaybackException) {
                showLoading(false)
                if (!IS_ONLINE) {
                    next()
                } else {
                    showMessage(getString(R.string.error))
                    EventBus.getDefault().post(Control("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_stop"))
                }
            }
        })

        // Any exception during source building or preparation is printed and leaves the new player
        // unprepared.
        try {
            if (IS_ONLINE) {
                val uri = Uri.parse(source)
                mediaSource = buildMediaSource(uri)

                //Request audio focus for playback
                val result = audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                // If focus is denied, playWhenReady keeps the player's default false, so the track
                // prepares paused.
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mExoPlayer?.playWhenReady = true
                }
                mExoPlayer?.prepare(mediaSource)
            } else {
                // With an empty queue the new player is built but never prepared.
                if (lstAudio.isEmpty()) {
                    return
                }
                val link = getCurrent()?.mSongPath.toString()
                val file: File = File(link)
                // A missing local file shows the error toast and leaves the player unprepared,
                // with no skip to the next track.
                if (!file.exists()) {
                    showMessage(getString(R.string.error))
                    return
                }
                val uri = Uri.parse(link)
                mediaSource = buildMediaSource(uri)

                //Request audio focus for playback
                val result = audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mExoPlayer?.playWhenReady = true
                }
                mExoPlayer?.prepare(mediaSource)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Flips playWhenReady. Pausing removes the three progress-bar tickers. Resuming asks for
     * focus, then refreshes and reposts the seek bar and all three bars. Afterwards it syncs the
     * play button, the notification toggle and the mini players with isPlaying. Without a player
     * it does nothing.
     */
    fun toglePlay() {
        if (mExoPlayer != null) {
            if (isPlaying()) {
                mExoPlayer?.playWhenReady = false
                pbControlSearch?.removeCallbacks(mProgressControlSearch)
                pbControlMain?.removeCallbacks(mProgressControlMain)
                pbControlLibrary?.removeCallbacks(mProgressControlLibrary)
            } else {
                //Request audio focus for playback
                val result = audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mExoPlayer?.playWhenReady = true
                }

                // run() refreshes the view at once rather than waiting mInterval.
                sbPlayer?.let { seekBar ->
                    seekBar.max = mExoPlayer?.duration!!.toInt()
                    mProgressSmall.run()
                    sbPlayer?.postDelayed(mProgressSmall, mInterval.toLong())
                }
                pbControlSearch?.let { roundCornerProgressBar ->
                    roundCornerProgressBar.max = mExoPlayer?.duration!!.toFloat()
                    mProgressControlSearch.run()
                    roundCornerProgressBar.postDelayed(mProgressControlSearch, mInterval.toLong())
                }
                pbControlMain?.let { roundCornerProgressBar ->
                    roundCornerProgressBar.max = mExoPlayer?.duration!!.toFloat()
                    mProgressControlMain.run()
                    roundCornerProgressBar.postDelayed(mProgressControlMain, mInterval.toLong())
                }
                pbControlLibrary?.let { roundCornerProgressBar ->
                    roundCornerProgressBar.max = mExoPlayer?.duration!!.toFloat()
                    mProgressControlLibrary.run()
                    roundCornerProgressBar.postDelayed(mProgressControlLibrary, mInterval.toLong())
                }
            }

            // Read after the change, so on resume a denied focus request still shows the play
            // image.
            if (isPlaying()) {
                btnPlayPause?.setImageResource(R.drawable.pause_ipod)
            } else {
                btnPlayPause?.setImageResource(R.drawable.play_ipod)
            }
            // Uses the same index-1 icon rewrite as the READY handler, and is skipped until
            // showNotification has built mBuilder.
            if (mBuilder != null && mExoPlayer != null) {
                if (mExoPlayer?.playWhenReady!!) {
                    if (notificationManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val notificationAction: NotificationCompat.Action? = mBuilder!!.mActions.get(1)
                            notificationAction?.getIconCompat()?.mInt1 = R.drawable.noti_pause
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        } else {
                            mBuilder!!.mActions.get(1).icon = R.drawable.noti_pause
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        }
                    }
                } else {
                    if (notificationManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val notificationAction: NotificationCompat.Action? = mBuilder!!.mActions.get(1)
                            notificationAction?.getIconCompat()?.mInt1 = R.drawable.noti_play
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        } else {
                            mBuilder!!.mActions.get(1).icon = R.drawable.noti_play
                            notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                        }
                    }
                }
            }
            // Each mini player gets the resulting playWhenReady value.
            playerViewSearch?.setPlayerState(isPlaying())
            mainPlayerView?.setPlayerState(isPlaying())
            libraryPlayerView?.setPlayerState(isPlaying())
        }
    }

    /**
     * Reports playWhenReady, not whether audio is actually moving; it is true while buffering with
     * play requested, and false when there is no player.
     */
    fun isPlaying(): Boolean {
        mExoPlayer?.let { exoPlayer ->
            return exoPlayer.getPlayWhenReady()
        }
        return false
    }

    /**
     * Online items only show a toast. Offline, it advances when not at the last index and rebuilds
     * the player for the new getCurrent. With size 3, songPos 0 becomes 1, while songPos 2 shows
     * last_song.
     */
    fun next() {
        if (IS_ONLINE) {
            showMessage(getString(R.string.not_support_online))
        } else if (lstAudio.isNotEmpty()) {
            if (songPos < lstAudio.size - 1) {
                songPos += 1
                setDataSource("")
            } else {
                showMessage(getString(R.string.last_song))
            }
        } else {
            showMessage(getString(R.string.no_playlist))
        }
    }

    /**
     * The mirror of next: with songPos 2 it moves to 1, at 0 it shows first_song, and online items
     * only show a toast.
     */
    fun prive() {
        if (IS_ONLINE) {
            showMessage(getString(R.string.not_support_online))
        } else if (lstAudio.isNotEmpty()) {
            if (songPos > 0) {
                songPos -= 1
                setDataSource("")
            } else {
                showMessage(getString(R.string.first_song))

            }
        } else {
            showMessage(getString(R.string.no_playlist))
        }
    }

    /**
     * Acts only when tvTitle is bound. It fills the labels, seek bar, play button and download
     * button, marks the current song in nowPlayingAdapter, and starts mProgressSmall.
     */
    fun initDataPlayerActivity() {
        tvTitle?.let {
            if (IS_ONLINE) {
                it.setText(videoFromSearch?.title)
                tvArtist?.setText(getString(R.string.unknow))
            } else {
                it.text = if (lstAudio.isNotEmpty()) lstAudio.get(songPos).title else getString(R.string.songs)
                tvArtist?.text = if (lstAudio.isNotEmpty()) lstAudio.get(songPos).artist else getString(R.string.tit_artist)
            }
            // Without a player both labels are converted from 0.
            tvDuration?.text = AppUtils.convertDuration(mExoPlayer?.duration ?: 0L)
            tvTimePlaying?.text = AppUtils.convertDuration(mExoPlayer?.currentPosition ?: 0L)
            mExoPlayer?.let { exoPlayer ->
                sbPlayer?.progress = exoPlayer.currentPosition.toInt()
                sbPlayer?.max = exoPlayer.duration.toInt()
                sbPlayer?.secondaryProgress = exoPlayer?.bufferedPosition?.toInt()!!
                if (mExoPlayer?.playWhenReady!!) {
                    btnPlayPause?.setImageResource(R.drawable.pause_ipod)
                } else {
                    btnPlayPause?.setImageResource(R.drawable.play_ipod)
                }

                // A null url leaves the download button as it was.
                url?.let { link ->
                    if (link.isNotEmpty()) btnDownload?.visibility = View.VISIBLE else btnDownload?.visibility = View.GONE
                }
            }
            nowPlayingAdapter?.setIndexSongPlayer(getCurrent(), songPos)
            mProgressSmall.run()
            sbPlayer?.postDelayed(mProgressSmall, mInterval.toLong())
        }
    }

    /**
     * Returns null for an empty queue; otherwise it indexes songPos without a range check.
     */
    fun getCurrent(): Song? {
        return if (lstAudio.isEmpty()) null else lstAudio[songPos]
    }

    /**
     * Does nothing unless loadingView is bound. While loading, the mini players are set to state
     * false; afterwards they are set to true, whatever playWhenReady is.
     */
    fun showLoading(show: Boolean) {
        loadingView?.let {
            if (show) {
                loadingView?.visibility = View.VISIBLE
                btnPlayPause?.visibility = View.INVISIBLE
                playerViewSearch?.setPlayerState(false)
                mainPlayerView?.setPlayerState(false)
                libraryPlayerView?.setPlayerState(false)
            } else {
                loadingView?.visibility = View.GONE
                btnPlayPause?.visibility = View.VISIBLE
                playerViewSearch?.setPlayerState(true)
                mainPlayerView?.setPlayerState(true)
                libraryPlayerView?.setPlayerState(true)
            }
        }
    }

    /**
     * Online items fill the view from videoFromSearch and offline ones from getCurrent. It then
     * starts the bar's ticker, and shows the view with the current values only when a player
     * exists; otherwise it hides the view.
     */
    fun initDataLibraryActivity() {
        if (libraryPlayerView != null) {
            if (IS_ONLINE) {
                videoFromSearch?.let {
                    libraryPlayerView?.initDataView(it)
                }
            } else {
                if (getCurrent() != null)
                    libraryPlayerView?.initDataView(getCurrent()!!)
            }

            mProgressControlLibrary.run()
            pbControlLibrary?.postDelayed(mProgressControlLibrary, mInterval.toLong())
            if (mExoPlayer != null) {
                libraryPlayerView?.setPlayerState(isPlaying())
                libraryPlayerView?.visibility = View.VISIBLE
                pbControlLibrary?.max = mExoPlayer?.duration?.toFloat() ?: 0f
                pbControlLibrary?.progress = mExoPlayer?.currentPosition?.toFloat() ?: 0f
                pbControlLibrary?.secondaryProgress = mExoPlayer?.bufferedPosition?.toFloat() ?: 0f

            } else {
                libraryPlayerView?.visibility = View.GONE
            }
        }
    }

    /**
     * The same steps as initDataLibraryActivity, applied to mainPlayerView and pbControlMain.
     */
    fun initDataMainActivity() {
        if (mainPlayerView != null) {
            if (IS_ONLINE) {
                videoFromSearch?.let {
                    mainPlayerView?.initDataView(it)
                }
            } else {
                if (getCurrent() != null)
                    mainPlayerView?.initDataView(getCurrent()!!)
            }

            mProgressControlMain.run()
            pbControlMain?.postDelayed(mProgressControlMain, mInterval.toLong())
            if (mExoPlayer != null) {
                mainPlayerView?.setPlayerState(isPlaying())
                mainPlayerView?.visibility = View.VISIBLE
                pbControlMain?.max = mExoPlayer?.duration?.toFloat() ?: 0f
                pbControlMain?.progress = mExoPlayer?.currentPosition?.toFloat() ?: 0f
                pbControlMain?.secondaryProgress = mExoPlayer?.bufferedPosition?.toFloat() ?: 0f

            } else {
                mainPlayerView?.visibility = View.GONE
            }
        }
    }

    /**
     * The same steps again, for playerViewSearch and pbControlSearch.
     */
    fun initDataSearchActivity() {
        if (playerViewSearch != null) {
            if (IS_ONLINE) {
                videoFromSearch?.let {
                    playerViewSearch?.initDataView(it)
                }
            } else {
                if (getCurrent() != null)
                    playerViewSearch?.initDataView(getCurrent()!!)
            }

            mProgressControlSearch.run()
            pbControlSearch?.postDelayed(mProgressControlSearch, mInterval.toLong())
            if (mExoPlayer != null) {
                playerViewSearch?.setPlayerState(isPlaying())
                playerViewSearch?.visibility = View.VISIBLE
                pbControlSearch?.max = mExoPlayer?.duration?.toFloat() ?: 0f
                pbControlSearch?.progress = mExoPlayer?.currentPosition?.toFloat() ?: 0f
                pbControlSearch?.secondaryProgress = mExoPlayer?.bufferedPosition?.toFloat() ?: 0f

            } else {
                playerViewSearch?.visibility = View.GONE
            }
        }
    }

    /**
     * A long toast using the service context; it is called from player callbacks and from the skip
     * methods.
     */
    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

}
