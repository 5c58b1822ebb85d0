/*
 * Runs the home screen, with buttons for search, library, rating and more apps, a mini player
 * bound to MusicPlayerService, an interstitial ad and a native ad. onCreate wires the views and
 * starts both ad loads, while onResume binds the service and rebuilds the exit dialog. Once bound,
 * the connection hands the mini player view and its progress bar to the service, and onStop
 * unbinds using mBound. A back press shows either a rating dialog or the exit dialog, depending on
 * two stored preferences.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ali.tiktokdownloadvideo.base.BaseActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service.MusicPlayerService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player.PlayerActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.search.SearchActivity
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.utils.PreferenceUtils
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget.PlayerView

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), PlayerView.OnClickControlListener {

    // Test device IDs for the ads SDK, filled in onCreate and passed to RequestConfiguration
    // before the native ad load.
    val list = ArrayList<String>()
    // Null until onServiceConnected stores the bound service.
    var musicPlayerService: MusicPlayerService? = null
    // The native ad now on screen. It is destroyed when a newer ad replaces it and again in
    // onDestroy.
    var currentnativeAd: UnifiedNativeAd? = null
    // Set true only in onServiceConnected and false on disconnect. onStop passes it to
    // unbindServicePlayMusic.
    var mBound = false
    // Tapping the mini player body opens the full PlayerActivity.
    override fun onClickControl() {
        val intent = Intent(this, PlayerActivity::class.java)
        startActivity(intent)
    }

    // Play/pause, next and previous are each forwarded as their own action string through
    // startActionService.
    override fun onToggleClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle")
    }

    override fun onNextClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next")
    }

    override fun onPriveClick() {
        startActionService("com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive")
    }

    // Binding and rebuilding the exit dialog on every resume ensures dialogExit is set before the
    // user can press back.
    override fun onResume() {
        bindService(connection)
        initAskExitDialog()
        super.onResume()
    }

    // Unbinds on stop, so the service holds the mini player view only while the activity is
    // visible.
    override fun onStop() {
        unbindServicePlayMusic(mBound,connection)
        super.onStop()
    }

    // Releases the native ad held by this activity.
    override fun onDestroy() {
        currentnativeAd?.destroy()
        super.onDestroy()
    }

    // Created in onCreate. Its listener reloads after each close, so a later search click can show
    // another ad.
    lateinit var mInterstitialAd: InterstitialAd
    // Created in onCreate. onBackPressed reads the rating flags from its sharedPref.
    lateinit var preferenceUtils: PreferenceUtils
    // Assigned by initAskExitDialog and shown by showDialogAskExit.
    lateinit var dialogExit: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars. marginNavigationBar
        // is then applied to the root layout.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        val root: ConstraintLayout = findViewById(R.id.rootMain)

        marginNavigationBar(root)

        // A loaded interstitial opens search from onAdClosed; without one, search opens at once.
        btnSearchOnline.setOnClickListener(MainActivityClickListener(0, this))
        // All four buttons share MainActivityClickListener, and the index from 0 to 3 selects
        // which action it performs.
        btnLibrary.setOnClickListener(MainActivityClickListener(1, this))
        btnRating.setOnClickListener(MainActivityClickListener(2, this))
        btnMoreApp.setOnClickListener(MainActivityClickListener(3, this))


        // Registers this activity as the control listener, so the onClickControl and
        // toggle/next/previous callbacks above receive the mini player's taps.
        playerViewMain.setOnClickConTrolListener(this,this)
        preferenceUtils = PreferenceUtils(this)
        // This ID is added to list and becomes part of the test configuration set below.
        val addTestDevice = "90dc99al-c758-016-a253.008bc778bdc4"
        list.add(addTestDevice)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId(getString(R.string.ads_full))
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdFailedToLoad(p0: Int) {

            }

            // The next interstitial is requested before search opens. SearchActivity receives
            // show_ads set to true.
            override fun onAdClosed() {

                mInterstitialAd.loadAd(AdRequest.Builder().build())
                startActivity(Intent(this@MainActivity, SearchActivity::class.java).putExtra("show_ads", true))
            }

            override fun onAdLoaded() {

            }
        })

        // The native ad request is built against ads_native_id, and its callback fills a freshly
        // inflated ad_unified view.
        val builder = AdLoader.Builder(this, getString(R.string.ads_native_id))

        builder.forUnifiedNativeAd { unifiedNativeAd ->
            // A native ad loaded successfully; populate the ad view and show it.

            val adView = layoutInflater
                    .inflate(R.layout.ad_unified, null) as UnifiedNativeAdView

            // The previous ad is destroyed before the field is overwritten, so only one native ad
            // stays referenced.
            if(currentnativeAd != null)
            currentnativeAd!!.destroy()

            currentnativeAd = unifiedNativeAd
            // Each asset view is registered with the ad view so the SDK knows which view shows
            // which asset.
            adView.mediaView = adView.findViewById(R.id.ad_media)
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.priceView = adView.findViewById(R.id.ad_price)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            adView.storeView = adView.findViewById(R.id.ad_store)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
            (adView.headlineView as TextView).setText(currentnativeAd!!.headline)
            adView.mediaView.setMediaContent(currentnativeAd!!.getMediaContent())

            // Missing optional assets are hidden. Body, call to action, price, store, stars and
            // advertiser use INVISIBLE, which keeps their space, while the icon uses GONE, which
            // collapses it.
            if (currentnativeAd!!.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).setText(currentnativeAd!!.body)
            }

            if (currentnativeAd!!.getCallToAction() == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = currentnativeAd!!.callToAction
            }

            if (currentnativeAd!!.getIcon() == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                        currentnativeAd!!.getIcon().getDrawable()
                )
                adView.iconView.visibility = View.VISIBLE
            }

            if (currentnativeAd!!.price == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = currentnativeAd!!.price
            }

            if (currentnativeAd!!.store == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).setText(currentnativeAd!!.getStore())
            }

            if (currentnativeAd!!.starRating == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = currentnativeAd!!.starRating!!.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            if (currentnativeAd!!.advertiser == null) {
                adView.advertiserView.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = currentnativeAd!!.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(currentnativeAd!!)
            val vc = currentnativeAd!!.videoController
            vc.hasVideoContent()

            // Add the ad view to the parent ViewGroup.
            findViewById<LinearLayout>(R.id.rl_adplaceholder).removeAllViews()
            findViewById<LinearLayout>(R.id.rl_adplaceholder).addView(adView)
            // The placeholder is made visible only after a native ad has been populated, and any
            // earlier ad view is cleared first.
            findViewById<LinearLayout>(R.id.rl_adplaceholder).visibility = View.VISIBLE
        }


        // Default video options are attached to the native request.
        val videoOptions = VideoOptions.Builder()
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)

        // A failed native load does nothing, so the placeholder keeps whatever it showed before.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }
        }).build()

        val builderConf = RequestConfiguration.Builder()
        builderConf.setTestDeviceIds(list)
        val requestConfig = builderConf.build()
        // The test device configuration applies to ad requests made after this call, such as the
        // native load on the next line.
        MobileAds.setRequestConfiguration(requestConfig)
        adLoader.loadAd(AdRequest.Builder().build())
    }

    @SuppressLint("SetTextI18n")
    fun initAskExitDialog() {
        // The buttons act on this dialog, which stays the one on screen after a resume rebuilds
        // dialogExit.
        val dialogExit = Dialog(this)
        this.dialogExit = dialogExit
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogExit.setContentView(R.layout.dialog_ask_exit)
        // The dialog is not cancelable, so back or an outside tap cannot close it; only its two
        // buttons can.
        dialogExit.setCancelable(false)
        val dialogWindow = dialogExit.window!!
        val attributes = dialogWindow.attributes
        attributes.gravity = Gravity.CENTER
        // The last gravity assignment wins, so the dialog sits at the bottom edge. The layout
        // below stretches it to full width with wrapped height.
        attributes.gravity = Gravity.BOTTOM
        dialogWindow.attributes = attributes
        dialogExit.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogExit.window!!.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // In the exit layout, the confirm button carries the id btnRating.
        val btnYesExit = dialogExit.findViewById<Button>(R.id.btnRating)
        dialogExit.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialogExit.dismiss()
            // Cancel dismisses this dialog and builds a fresh one for the next back press.
            initAskExitDialog()
        }
        btnYesExit.setOnClickListener {
            dialogExit.dismiss()
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            finishAffinity()
        }

    }

    // The isShowing check keeps repeated back presses from calling show on an already visible
    // dialog.
    fun showDialogAskExit(){
        if (dialogExit != null) {
            if (!dialogExit.isShowing) {
                dialogExit.show()
            }
        }
    }

    override fun onBackPressed() {

        // When pref_dont_show_rate is true, the rating dialog is never offered and back goes
        // straight to the exit dialog.
        val setDontShowRate = preferenceUtils.sharedPref.getBoolean("pref_dont_show_rate", false)
        if (setDontShowRate) {
            showDialogAskExit()
        } else {
            // The window is 4*3600*1000 = 14,400,000 ms. With the default of 0, the first back
            // press always offers rating. If time_rate_again was stored 3 hours ago, the
            // difference is 10,800,000, which is below the window, so the exit dialog shows
            // instead.
            val timeCurrent: Long = System.currentTimeMillis()
            // Offer the rating dialog at most once every four hours
            if (timeCurrent - preferenceUtils.sharedPref.getLong("time_rate_again", 0) >= 4 * 3600 * 1000) {

                // A new rating dialog is built on each qualifying back press. It is styled like
                // the exit dialog: no title, not cancelable, bottom-anchored, transparent and full
                // width.
                val dialog = Dialog(this@MainActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_rating)
                dialog.setCancelable(false)
                val dialogWindow = dialog.window!!
                val attributes = dialogWindow.attributes
                attributes.gravity = Gravity.CENTER
                attributes.gravity = Gravity.BOTTOM
                dialogWindow.attributes = attributes
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window!!.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                val btnRateNow = dialog.findViewById<Button>(R.id.btnRating)
                // Later records the time and shows the exit dialog; rate remembers, opens the
                // store and closes every activity in the task.
                dialog.findViewById<Button>(R.id.btnCancel)
                        .setOnClickListener(RateDialogClickListener(0, this, dialog))
                btnRateNow.setOnClickListener(RateDialogClickListener(1, this, dialog))


                dialog.show()
            } else {
                showDialogAskExit()
            }
        }
    }


    // The binder is cast to MusicServiceBinder to reach the service. The player view and its
    // progress bar are assigned before initDataMainActivity, so the service has them when it fills
    // in the main screen's data.
    var connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as MusicPlayerService.MusicServiceBinder
            musicPlayerService = binder.service
            mBound = true
            musicPlayerService?.mainPlayerView = playerViewMain
            musicPlayerService?.pbControlMain = playerViewMain.pbPlayerView()
            musicPlayerService?.initDataMainActivity()
        }

        // Clears mBound when the connection is lost, so onStop passes false to
        // unbindServicePlayMusic.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }



}
