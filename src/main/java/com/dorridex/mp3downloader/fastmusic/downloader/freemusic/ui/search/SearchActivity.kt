/*
 * Drives a search screen: typed text fetches query suggestions over the network, and a submitted
 * query (from the keyboard, the search button or a tapped suggestion) goes to SearchUtils, whose
 * results come back through the OnSearchResult callbacks and fill the video list. Four views
 * (loadingView, rvRecommendSearch, rvSearch and emptyView) are shown or hidden so that each stage
 * of a search has its own view. Tapping a result either shows a loaded interstitial ad, whose
 * close handler then starts playback, or starts playback at once by sending the chosen item to
 * MusicPlayerService and opening PlayerActivity. The activity binds to the player service in
 * onResume and unbinds in onStop, handing the service its mini player view while bound.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.search

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ali.tiktokdownloadvideo.base.BaseActivity
import com.ali.chiasenhac.net.VolleySingleton
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.TemplateView
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.SuguestionAdapter
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter.VideoAdapter
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.OnSearchResult
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.listener.RecommendListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.net.RecommendUtils
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.net.SearchUtils
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.net.SilentErrorListener
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service.MusicPlayerService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget.PlayerView

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), OnSearchResult, VideoAdapter.OnItemSearchClick,
    PlayerView.OnClickControlListener {
    // Tapping the body of the mini player opens the full player screen.
    override fun onClickControl() {
        startActivity(Intent(this, PlayerActivity::class.java))
    }

    // Each control button forwards a plain action string to the service through
    // startActionService, so these strings must match the ones the service checks, spelled exactly
    // as written here.
    override fun onNextClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next")
    }

    override fun onPriveClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive")
    }

    override fun onToggleClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle")
    }

    // Unbinding uses the flag and connection that onServiceConnected maintains; it pairs with the
    // bindService call in onResume, so each resume and stop cycle binds and unbinds once.
    override fun onStop() {
        super.onStop()
        unbindServicePlayMusic(mBound, connection)
    }

    // The tapped item is stored first because, when an ad is shown, playback starts later in
    // onAdClosed, which reads this field. A null argument keeps whatever item was stored before.
    override fun onVideoClick(videoSearch: VideoFromSearch?) {
        videoSearch?.let { this.videoSearch = it }
        // If an interstitial is ready, playback is deferred until the ad closes; otherwise it
        // starts right away in the else branch.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show();
        } else {
            val startVideo = Intent(this, MusicPlayerService::class.java)
            startVideo.action = "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_online"
            // The extra key is the same string as the action, and the item is passed as the extra
            // value.
            startVideo.putExtra("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_online", videoSearch)
            startService(startVideo)
            startActivity(Intent(this@SearchActivity, PlayerActivity::class.java).putExtra("show_ads", true))
        }
    }

    private lateinit var mInterstitialAd: InterstitialAd
    // Set only in onVideoClick and read in onAdClosed, so onVideoClick must store an item before
    // an ad can close and start playback.
    lateinit var videoSearch: VideoFromSearch
    private lateinit var recommendUtils: RecommendUtils
    lateinit var searchUtils: SearchUtils
    private lateinit var textWatcher: TextWatcher
    private lateinit var suggestionAdapter: SuguestionAdapter
    private lateinit var videoAdapter: VideoAdapter
    private var musicPlayerService: MusicPlayerService? = null
    // True from onServiceConnected until onServiceDisconnected, and passed to
    // unbindServicePlayMusic so it knows whether a binding exists.
    private var mBound: Boolean = false
    // test device ids for the ad request configuration
    private val list = arrayListOf<String>()
    // Both callbacks run on connect and disconnect of the binding started in onResume.
    private var connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast holds only if the service returns a MusicServiceBinder from onBind; any
            // other binder type throws here.
            musicPlayerService =
                (service as MusicPlayerService.MusicServiceBinder).service
            mBound = true
            musicPlayerService?.apply {
                // The service gets direct references to this screen's player view and its progress
                // bar, so it can update them while bound.
                this.playerViewSearch = this@SearchActivity.playerViewSearch
                this.pbControlSearch = this@SearchActivity.playerViewSearch.pbPlayerView()
            }
            // Called after the view references are set, so the service already holds them when it
            // initialises this screen's data.
            musicPlayerService?.initDataSearchActivity()

        }

        // Only the flag is cleared; musicPlayerService keeps its last reference.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // FLAG_LAYOUT_NO_LIMITS lets the window draw past the system bars, and the root container
        // is then passed to marginNavigationBar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        val containerView = findViewById<ConstraintLayout>(R.id.rootSearchActivity)
        marginNavigationBar(containerView)
        playerViewSearch.setOnClickConTrolListener(this, this)

        // A tapped suggestion runs the same search as the search button and shows only the loading
        // view until a result callback arrives.
        suggestionAdapter =
            SuguestionAdapter(this, object : SuguestionAdapter.OnSugestClickListener {
                override fun onClick(recommendationText: String) {
                    hideKeyboard(this@SearchActivity)
                    searchUtils.search(this@SearchActivity, recommendationText)
                    loadingView.visibility = View.VISIBLE
                    rvRecommendSearch.visibility = View.GONE
                    rvSearch.visibility = View.GONE
                    emptyView.visibility = View.GONE
                }
            })

        rvRecommendSearch.adapter = suggestionAdapter
        rvRecommendSearch.setHasFixedSize(true)
        rvRecommendSearch.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        videoAdapter = VideoAdapter(this@SearchActivity, this)
        rvSearch.adapter = videoAdapter
        rvSearch.setHasFixedSize(true)
        rvSearch.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Each suggestion reply replaces the whole list instead of appending to it, and hides the
        // loading and empty views.
        recommendUtils = RecommendUtils(this, object : RecommendListener {
            override fun onRecommendData(recommendationList: ArrayList<String>) {
                loadingView.visibility = View.GONE
                suggestionAdapter.list.clear()
                suggestionAdapter.list.addAll(recommendationList)
                suggestionAdapter.notifyDataSetChanged()
                emptyView.visibility = View.GONE
            }
        })

        searchUtils = SearchUtils(this)

        btnBack.setOnClickListener {
            this@SearchActivity.onBackPressed()
        }
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only texts shorter than 20 characters request suggestions. A 25-character text
                // sends no request but still runs the view toggling below, so the suggestion list
                // shows its older entries.
                if (s.length < 20) {
                    // Uri.encode percent-encodes the text so spaces and symbols do not break the
                    // query string; for example "a b" becomes "a%20b".
                    val query = Uri.encode(s.toString())
                    val url = "http://suggestqueries.google.com/complete/search?client=toolbar&q=$query"
                    val stringRequest = StringRequest(
                        Request.Method.GET, url,
                        Response.Listener<String> { response ->
                            recommendUtils.parseXML(response)
                        }, SilentErrorListener.INSTANCE
                    )
                    // Replies still pending for an older prefix are dropped.
                    stringRequest.tag = this
                    // The watcher object serves both as the tag set above and as the tag cancelled
                    // here. Cancelling before adding matters: in the reverse order the new request
                    // would be cancelled too.
                    VolleySingleton.getInstance(recommendUtils.context).requestQueue.cancelAll(this)
                    VolleySingleton.getInstance(recommendUtils.context).requestQueue.add(stringRequest)
                }

                // Empty text switches back to the result list, which still holds the previous
                // results; any other text shows the suggestion list.
                if (TextUtils.isEmpty(edtSearch.text)) {
                    rvRecommendSearch.visibility = View.GONE
                    rvSearch.visibility = View.VISIBLE
                    loadingView.visibility = View.GONE
                } else {
                    rvRecommendSearch.visibility = View.VISIBLE
                    rvSearch.visibility = View.GONE
                    loadingView.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        }
        edtSearch.addTextChangedListener(textWatcher)

        // Returning false lets the touch continue to the EditText, so focus and cursor placement
        // still work.
        edtSearch.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                edtSearch.addTextChangedListener(textWatcher)
                return false
            }

        })

        edtSearch.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // keyCode is also compared with IME action constants, and separately the Enter key
                // is accepted only on key down, so the matching key-up event does not start a
                // second search.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH ||
                    keyCode == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    // Shift+Enter skips this block and returns false, so the event is not
                    // consumed.
                    if (event?.isShiftPressed != true) {
                        // A blank query shows a message instead of searching; text made only of
                        // spaces still counts as non-empty.
                        if (edtSearch.text.toString().length > 0) {
                            searchUtils.search(this@SearchActivity, edtSearch.text.toString())
                            loadingView.visibility = View.VISIBLE
                            rvRecommendSearch.visibility = View.GONE
                            hideKeyboard(this@SearchActivity)
                            rvSearch.visibility = View.GONE
                            emptyView.visibility = View.GONE
                        } else {
                            val errorMsg = this@SearchActivity.getString(R.string.empty_keyword)
                            showMessage(errorMsg)
                        }
                        return true // consume.
                    }
                }
                return false
            }

        })

        // The search button repeats the keyboard path: search, hide the keyboard, show only the
        // loading view.
        btnSearch.setOnClickListener {
            if (edtSearch.text.toString().length > 0) {
                searchUtils.search(this@SearchActivity, edtSearch.text.toString())
                hideKeyboard(this@SearchActivity)
                loadingView.visibility = View.VISIBLE
                rvRecommendSearch.visibility = View.GONE
                rvSearch.visibility = View.GONE
                emptyView.visibility = View.GONE
            } else {
                val errorMsg = this@SearchActivity.getString(R.string.empty_keyword)
                showMessage(errorMsg)
            }
        }

        list.add("90dc99al-c758-016-a253.008bc778bdc4")
        // The interstitial is loaded once here and loaded again in onAdClosed, so a later tap can
        // show another ad.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId(this.getString(R.string.ads_full))
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(errorCode: Int) {}
            // Closing the ad starts playback exactly as the non-ad branch of onVideoClick does,
            // using the stored videoSearch.
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                val startVideo = Intent(this@SearchActivity, MusicPlayerService::class.java)
                startVideo.action = "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_online"
                startVideo.putExtra("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_setdata_online", videoSearch)
                startService(startVideo)
                startActivity(Intent(this@SearchActivity, PlayerActivity::class.java).putExtra("show_ads", true))
            }

        }

        // When a native ad loads, it is bound to the TemplateView and the adView container is made
        // visible.
        val builder = AdLoader.Builder(this, this.getString(R.string.ads_native_id))
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            val template = findViewById<TemplateView>(R.id.templateView)
            val parent = findViewById<RelativeLayout>(R.id.adView)
            template.setNativeAd(unifiedNativeAd)
            parent.visibility = View.VISIBLE
        }
        val videoOptions = VideoOptions.Builder().build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {}
        }).build()
        // The test device list is set on MobileAds before the native ad request and applies to
        // requests made after this call.
        val configurationBuilder = RequestConfiguration.Builder()
        val requestConfiguration = configurationBuilder
            .setTestDeviceIds(list)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration);
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onResume() {
        super.onResume()
        // Binding happens on every resume, and the connection callbacks then give the service this
        // screen's player view again.
        bindService(connection)
    }

    // Results replace the adapter's list; the message argument is not used.
    override fun onSearchSuccessful(videos: ArrayList<VideoFromSearch>, message: String) {
        videoAdapter.listData.clear()
        videoAdapter.listData.addAll(videos)
        videoAdapter.notifyDataSetChanged()
        loadingView.visibility = View.GONE
        rvSearch.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    // Failure shows the empty view; rvSearch keeps the GONE state that each search trigger in this
    // activity sets before searching.
    override fun onSearchFailed(message: String) {
        loadingView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }
}
