/*
 * Loads one app-open ad, shows it once, and then drops it so that the next fetchAd loads a new
 * one. fetchAd stores the loaded ad in appOpenAd. showAdIfAvailable either shows that ad or calls
 * the listener at once, so the caller always gets exactly one onAdDismissed per accepted show
 * request. isShowingAd blocks a second show while one is on screen.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds one AdMob app-open ad. The listener is told when the shown ad goes away, or at once when
 * there is nothing to show.
 */
public class AdEventHolder {
    public interface OnAdDismissListener {
        void onAdDismissed();
    }

    private final Activity activity;
    private final OnAdDismissListener listener;
    private AppOpenAd appOpenAd;
    private boolean isShowingAd = false;

    public AdEventHolder(Activity activity, OnAdDismissListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAd(String adUnitId) {
        // A held ad is kept until it has been shown; loading is asynchronous, so a show requested
        // before onAdLoaded finds nothing and calls the listener at once.
        if (isAdAvailable()) return;
        AppOpenAd.load(activity, adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load is only logged, and appOpenAd stays null.
                Log.e("AppOpenAd : ", "onAdFailedToLoad: " + loadAdError.getMessage());
            }
        });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        // A call made while an ad is on screen returns without calling the listener; the first
        // call's dismissal still reports.
        if (isShowingAd) return;
        if (!isAdAvailable()) {
            listener.onAdDismissed();
            return;
        }
        // The callback is attached before show so that the dismissal or failure events are caught.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad on both outcomes lets the next fetchAd load again.
                appOpenAd = null;
                isShowingAd = false;
                listener.onAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                listener.onAdDismissed();
            }
        });
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}
