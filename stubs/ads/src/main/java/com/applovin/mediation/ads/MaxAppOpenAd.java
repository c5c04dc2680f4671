// Stand-in for AppLovin MAX's MaxAppOpenAd: never ready; loadAd reports "no fill".
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Every loadAd fails at once and isReady stays false; AppLovin's loads ads over the network.
 */
public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Context context) {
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

    public void showAd(String placement) {
    }
}
