/*
 * Turns a freshly loaded UnifiedNativeAd into a populated view for the download dialog. The view
 * is inflated from ad_unified, and each asset slot is looked up by id. Each slot is then filled or
 * hidden depending on whether the ad supplies that asset, and the view is registered with
 * setNativeAd. The ad is kept in the activity's currentnativeAd, replacing and destroying any
 * earlier one, and the view is placed in the dialog's relativeViewAd container only while the
 * dialog is still showing.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

class NativeAdLoadedListener(val activity: PlayerActivity, val dialog: Dialog) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
        val adView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null) as UnifiedNativeAdView

        // Destroying the previous ad before storing the new one leaves only one ad held by the
        // activity.
        if (activity.currentnativeAd != null) {
            activity.currentnativeAd!!.destroy()
        }

        activity.currentnativeAd = nativeAd
        // Every asset view is registered on adView before setNativeAd is called, so the SDK knows
        // which view shows which asset.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView.setMediaContent(nativeAd.mediaContent)

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // INVISIBLE keeps the empty slot's space in the layout, unlike the GONE used for the
            // icon below.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            // GONE removes the icon's space, so the surrounding layout closes up.
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        val vc = nativeAd.videoController
        vc.hasVideoContent()

        // If the dialog was closed before the ad arrived, the ad is still stored on the activity
        // but its view is attached nowhere.
        if (dialog.isShowing()) {
            val relativeLayout = dialog.findViewById<RelativeLayout>(R.id.relativeViewAd)
            // Clearing the container first means a later load replaces the previous ad view
            // instead of stacking beside it.
            relativeLayout.removeAllViews()
            relativeLayout.addView(adView)
            relativeLayout.visibility = View.VISIBLE
        }

    }
}
