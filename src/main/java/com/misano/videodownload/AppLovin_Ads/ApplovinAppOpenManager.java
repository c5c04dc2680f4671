/*
 * Shows an AppLovin MAX app-open ad whose ad unit id is read from AdConfig. The constructor
 * registers with the process lifecycle, builds the ad, makes this object its listener and starts
 * the first load, so an ad can be ready before showAd is called. showAd displays only when the SDK
 * is initialized and an ad is ready, and otherwise requests a new load. Hiding or failing to
 * display starts another load, and hiding also reports the dismissal to the callback.
 */
package com.misano.videodownload.AppLovin_Ads;

import android.content.Context;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

import app.ads.AdConfig;
import app.ads.AdEventHolder;

public class ApplovinAppOpenManager implements LifecycleObserver, MaxAdListener {
    private final Context context;
    private final AdEventHolder.OnAdDismissListener callback;
    private final MaxAppOpenAd appOpenAd;
    AdConfig adConfig;
    public ApplovinAppOpenManager(Context context, AdEventHolder.OnAdDismissListener callback) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.context = context;
        this.callback = callback;
        adConfig = new AdConfig(context);
        appOpenAd = new MaxAppOpenAd(adConfig.getString(AdConfig.APPLOVIN_APP_OPEN_ID_KEY), context);
        appOpenAd.setListener(this);
        appOpenAd.loadAd();
    }
    private void showAdIfReady() {
        if (appOpenAd == null) return;
        if (!AppLovinSdk.getInstance(context).isInitialized()) return;
        if (appOpenAd.isReady()) {appOpenAd.showAd(adConfig.getString(AdConfig.APPLOVIN_APP_OPEN_ID_KEY));
        } else appOpenAd.loadAd();

    }
    public boolean isAdReady() {return appOpenAd != null && appOpenAd.isReady();}
    public void showAd() {showAdIfReady();}
    @Override
    public void onAdLoaded(MaxAd ad) {}
    @Override
    public void onAdDisplayed(MaxAd ad) {}
    @Override
    public void onAdHidden(MaxAd ad) {
        // Loading starts before the callback runs, so the next showAd call can find a fresh ad.
        appOpenAd.loadAd();
        callback.onAdDismissed();
    }
    @Override
    public void onAdClicked(MaxAd ad) {}
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {}
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        appOpenAd.loadAd();
    }}
