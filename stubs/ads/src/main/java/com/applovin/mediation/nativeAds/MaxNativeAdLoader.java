// Stand-in for AppLovin MAX's MaxNativeAdLoader: loadAd reports "no fill".
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

/**
 * Every loadAd reports failure at once, so onNativeAdLoaded never runs, unlike AppLovin's loader.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onNativeAdLoadFailed(adUnitId, new MaxError("no fill (stand-in)"));
    }

    public void destroy(MaxAd ad) {
    }
}
