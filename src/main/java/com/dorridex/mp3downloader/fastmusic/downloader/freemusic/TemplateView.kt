/*
 * Holds one native ad view inflated from ad_unified and fills it from a loaded ad. setNativeAd
 * first registers the headline, body, call-to-action and media views with the ad view, then writes
 * the ad's texts into them, and only then hands over the ad, so the ad view already knows its
 * asset views when it takes the ad.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Shows a native ad in the ad_unified layout.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Inflated with attachToRoot false so that the call returns the ad view itself, which the cast
     * needs; init then adds it.
     */
    private val nativeAdView = LayoutInflater.from(context).inflate(R.layout.ad_unified, this, false) as UnifiedNativeAdView

    init {
        addView(nativeAdView)
    }

    fun setNativeAd(nativeAd: UnifiedNativeAd) {
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.mediaView = nativeAdView.findViewById(R.id.ad_media)
        (nativeAdView.headlineView as TextView).text = nativeAd.headline
        (nativeAdView.bodyView as TextView).text = nativeAd.body
        (nativeAdView.callToActionView as Button).text = nativeAd.callToAction
        nativeAdView.setNativeAd(nativeAd)
    }
}
