/*
 * Shows the device's songs, sorted by title key, in a list, together with a mini player bar and a
 * native ad. onCreate wires the views and starts SongLoader, which reports back through
 * onAudioLoadedSuccessful to fill listSong and the adapter. onResume binds MusicPlayerService, and
 * only once onServiceConnected runs does the service receive the player view and library data.
 * Song taps hand listSong and the tapped index to the service and open PlayerActivity. Player bar
 * buttons send action intents to the service.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.libary

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.TemplateView
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.SongAdapter
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.base.BaseActivityLoader
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.SongListenner
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.SongOnClickListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.loader.SongLoader
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service.MusicPlayerService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils.FileProvider
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget.PlayerView

class LibaryActivity : BaseActivityLoader() ,
    SongListenner,SongOnClickListener,PlayerView.OnClickControlListener{
    /**
     * Declared lateinit, so it must be assigned before the loader callback reaches
     * onAudioLoadedSuccessful; onCreate builds it before starting the loader.
     */
    lateinit var songAdapter: SongAdapter
    var songLoader: SongLoader? = null
    /**
     * The same list object is kept and refilled in place. onSongClick hands it to the service with
     * the tapped position, so its order must match the adapter's rows.
     */
    var listSong = arrayListOf<Song>()
    var musicPlayerService: MusicPlayerService? = null
    /**
     * Set on connect and cleared on disconnect, then passed to unbindServicePlayMusic in
     * onDestroy.
     */
    var mBound: Boolean = false
    /**
     * Test device IDs handed to the ads RequestConfiguration in onCreate.
     */
    val list = arrayListOf<String>()
    /** Defines callbacks for service binding, passed to bindService()  */
    val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // We've bound to MusicPlayerService, cast the IBinder and get the service instance
            val binder = service as MusicPlayerService.MusicServiceBinder
            musicPlayerService = binder.service
            mBound = true
            // The service cannot be reached before this callback, so handing over the player view
            // has to wait until binding completes.
            musicPlayerService?.initLibraryPlayerView(findViewById(R.id.playerViewLibary))
            musicPlayerService?.initDataLibraryActivity()
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            // Android calls this only when the bound service is lost unexpectedly, not on a normal
            // unbind.
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_libary)
        // With this flag the window may draw behind the system bars, which is why the root layout
        // is then handed to marginNavigationBar.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        marginNavigationBar(findViewById<ConstraintLayout>(R.id.rootLibrary))
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
           onBackPressed()
        }
        // The activity fills both listener roles, receiving playback control clicks and presses on
        // the player bar itself.
        findViewById<PlayerView>(R.id.playerViewLibary).setOnClickConTrolListener(this,this)
        songAdapter = SongAdapter(this,this) { }
        findViewById<RecyclerView>(R.id.rvSong).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvSong).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSong).adapter = songAdapter
        // The loader takes this activity as its callback target, so the adapter must already exist
        // at this point.
        songLoader = SongLoader(this, this)
        // The sort order has to be set before loadInBackground, or the query runs without it.
        songLoader!!.setsortorder(MediaStore.Audio.Media.TITLE_KEY)
        songLoader!!.loadInBackground()
        list.add("90dc99al-c758-016-a253.008bc778bdc4")
        // The ad container is made visible only once a native ad arrives. A failed load does
        // nothing, so the container keeps whatever visibility the layout gave it.
        val adLoader = AdLoader.Builder(this@LibaryActivity, getString(R.string.ads_native_id))
            .forUnifiedNativeAd { unifiedNativeAd ->
                val template = findViewById<TemplateView>(R.id.my_templateView)
                val rlNativeAds = findViewById<RelativeLayout>(R.id.rlNativeAds)
                template.setNativeAd(unifiedNativeAd)
                rlNativeAds.visibility=View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(VideoOptions.Builder().build()).build())
            .build()
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(list).build()
        // This configuration applies to the whole app, so it is set before the request below is
        // sent.
        MobileAds.setRequestConfiguration(requestConfiguration)
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onClickControl() {
        startActivity(Intent(this,PlayerActivity::class.java).putExtra("show_ads",true))
    }

    override fun onPriveClick() {
        // These action strings must match what MusicPlayerService checks for; an unmatched action
        // is ignored by whatever handling the service does.
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive")
    }

    override fun onToggleClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle")
    }

    override fun onNextClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next")
    }

    override fun onAudioLoadedSuccessful(list: ArrayList<Song>) {
        // A non-empty result replaces listSong's contents and refreshes the adapter. An empty
        // result shows emptyView and leaves the current rows untouched.
        if (list.size>0){
            listSong.clear()
            listSong.addAll(list)
            songAdapter.setaudios(listSong)
        }else{
            findViewById<TextView>(R.id.emptyView).visibility= View.VISIBLE
        }
    }

    override fun onMoreSongClick(song: Song, songPos: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_more_option)
        // window is non-null for a Dialog built with a context, so the forced unwraps below hold.
        val lp: WindowManager.LayoutParams = dialog.window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = lp
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val btnRingtone: Button = dialog.findViewById(R.id.btnSetRingTone)
        val btnShare: Button = dialog.findViewById(R.id.btnShareSong)
        btnRingtone.setOnClickListener(View.OnClickListener {
             // From API 23, changing the ringtone needs the user to grant WRITE_SETTINGS, checked
             // via canWrite. Without it, the song is stored in mringtone and the user is sent to
             // the system settings page. Earlier versions skip the check entirely.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                 if (Settings.System.canWrite(this)) {
                     song?.let {
                         setRingoneFunction(it)
                     }
                     mringtone = null
                 } else {
                     showMessage(R.string.txt_need_permission)
                     val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                     intent.data = Uri.parse("package:" + this.packageName)
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                     this.startActivity(intent)
                     this.mringtone = song
                 }
            } else {
                song?.let {
                    setRingoneFunction(it)
                }
            }
            dialog.dismiss()
        })
        btnShare.setOnClickListener(View.OnClickListener {
            val fileProvider = FileProvider()
            // A song without a path shares nothing, but the dialog is still dismissed.
            song.mSongPath?.let { fileProvider.shareFile(it, this) }
            dialog.dismiss()
        })
        dialog.show()
    }

    override fun onBackPressed() {
        // Delegating to the dispatcher lets any registered back callbacks run before the default
        // finish.
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onDestroy() {
        unbindServicePlayMusic(mBound,connection)
        super.onDestroy()
    }

    override fun onResume() {
        // Runs on every resume, so the service is rebound each time the activity comes back to the
        // foreground.
        bindService(connection)
      super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSongClick(song: Song, songPos: Int) {
        // When permissionGrant fails, nothing happens. If the service is not yet bound, the ?.
        // calls are skipped, but the intent and PlayerActivity still start. Example: tapping the
        // third row passes songPos 2, so the service receives all of listSong with index 2.
        if (permissionGrant()) {
            musicPlayerService?.setAudio(listSong,songPos,false,"",null)
            musicPlayerService?.setDataSource(source = "")
            val intent = Intent(this, MusicPlayerService::class.java)
            intent.action = "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_ofline"
            startService(intent)
            startActivity(Intent(this,PlayerActivity::class.java).putExtra("show_ads",true))
        }
    }
}
