// Stand-in for AppLovin MAX's MaxInterstitialAd: never ready; loadAd reports "no fill".
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Every loadAd fails at once and isReady stays false; AppLovin's loads ads over the network.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdLoadFailed(adUnitId, new MaxError("no fill (stand-in)"));
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
