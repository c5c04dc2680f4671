/*
 * Keeps one process-wide interstitial, loaded from AdMob or AppLovin according to the stored ad
 * type, and shows it when a click counter says it is due. init must run first: it stores the
 * activity, creates AdConfig and starts the first load. When an ad is dismissed or hidden, the
 * stored listener fires and the next ad is loaded. Two flags coordinate loading: loading blocks
 * overlapping reloads, and loadFailed limits automatic retries after a failure to one.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {
    /**
     * Callers resume their own flow in onAdClosed, which fires whether an ad was shown or skipped.
     */
    public interface AdClosedListener {
        void onAdClosed();
    }

    /**
     * Listener from the latest showInterstitial call that actually showed an ad; it is called back
     * on dismiss or hide.
     */
    private AdClosedListener closedListener;
    Activity activity;
    AdConfig config;
    AdRequest adRequest;

    private com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;
    private MaxInterstitialAd maxInterstitial;

    /**
     * Static singleton that holds an Activity, hence the lint suppression; the activity stays
     * referenced until init replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private static InterstitialAdManager instance;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Set after the first failed load so that a second failure does not retry again; it is cleared
     * only when showInterstitial shows an ad.
     */
    private boolean loadFailed = false;
    /**
     * True from the start of loadInterstitial until a failure or a dismiss clears it, so it stays
     * true while a loaded ad waits to be shown.
     */
    private boolean loading = false;

    String TAG = "Interstitial_Utils";

    private void loadAdMobInterstitial() {

        // Uses the adRequest built by loadInterstitial, so that method must have run first.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, config.getString(AdConfig.ADMOB_INTER_ID_KEY), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        admobInterstitial = interstitialAd;
                        Log.d(TAG, "onAdLoaded");
                        admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "onAdClicked: Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d(TAG, "onAdDismissedFullScreenContent: The ad was dismissed.");
                                // Clearing loading before reloadInterstitial is what lets the
                                // reload pass its guard.
                                loading = false;
                                if (closedListener != null) {
                                    closedListener.onAdClosed();
                                }
                                reloadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d(TAG, "onAdFailedToShowFullScreenContent: The ad failed to show. Error: " + adError);
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "onAdImpression: Ad recorded an impression.");
                            }

                            // The reference is dropped once the ad is shown, so isAdReady turns
                            // false and the shown ad cannot be reused.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                admobInterstitial = null;
                                Log.d(TAG, "onAdShowedFullScreenContent: The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e(TAG, "onAdFailedToLoad: "+loadAdError.getMessage());
                        admobInterstitial = null;
                        loading = false;
                        // Trace: the first failure sets loadFailed and retries once, and loading
                        // was cleared just above so the retry gets past reloadInterstitial's
                        // guard. If that retry also fails, no further load starts until a shown ad
                        // resets the flag.
                        if (!loadFailed) {
                            loadFailed = true;
                            reloadInterstitial();
                            Log.e(TAG, "false one time load" + loadAdError);
                        } else {
                            Log.e(TAG, "true no more load" + loadAdError);
                        }

                    }
                });
    }

    private void loadAppLovinInterstitial() {

        // A new MaxInterstitialAd is created on every load and replaces the previous one.
        maxInterstitial = new MaxInterstitialAd(config.getString(AdConfig.APPLOVIN_INTER_ID_KEY), activity);
        maxInterstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.d(TAG, "onAdLoaded");
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Log.d(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Log.d(TAG, "onAdHidden");
                // Mirrors the AdMob dismiss path: release the caller, then load the next ad.
                loading = false;
                if (closedListener != null) {
                    closedListener.onAdClosed();
                }
                reloadInterstitial();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "onAdLoadFailed: " + error);
                admobInterstitial = null;
                loading = false;
                // Same one-retry rule as the AdMob failure path.
                if (!loadFailed) {
                    loadFailed = true;
                    reloadInterstitial();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                Log.d(TAG, "onAdDisplayFailed: " + error);
            }
        });
        maxInterstitial.loadAd();
    }

    /**
     * Builds the AdMob request from consent first, then loads from the network for the stored
     * type. For any type other than "0" or "2", nothing loads and loading stays true, so later
     * reloadInterstitial calls do nothing.
     */
    public void loadInterstitial() {
        loading = true;
        if (config.getConsent()) {
            adRequest = new AdRequest.Builder().build();
            Log.e(TAG, "is loding = Personalized ads");
        } else {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, config.getNpaBundle()).build();
            Log.e(TAG, "is loding = Non-Personalized ads");
        }
        String adType = config.getString(AdConfig.AD_TYPE_KEY);

        try {
            if (adType.equalsIgnoreCase("0")) {
                loadAdMobInterstitial();
            } else if (adType.equalsIgnoreCase("2")) {
                loadAppLovinInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAdReady() {
        // True if either network holds an ad; the AppLovin ad must also report isReady.
        return admobInterstitial != null || (maxInterstitial != null && maxInterstitial.isReady());
    }

    /**
     * Counts one call and shows an ad when the counter is a multiple of the stored click interval.
     * Example with interval 3 and no saved count: the default 3 - 2 = 1 is raised to 2, so no ad.
     * The next call gives 3 and the ad is shown; showInterstitial then adds one more, making 4, so
     * the next show comes at 6. An interval of 0 makes the modulo throw ArithmeticException, which
     * is only printed, and the listener is not called.
     */
    public void showInterstitialIfDue(Activity activity, final AdClosedListener listener) {

        try {
            // Before init, config is null, and the caller is released at once without counting.
            if(config!=null){
                int interval = config.getInt(AdConfig.INTER_AD_CLICK_KEY) - 2;
                config.incrementInterstitialCount(interval);
                if (config.getInterstitialCount() % config.getInt(AdConfig.INTER_AD_CLICK_KEY) == 0) {
                    showInterstitial(activity, listener);
                } else {
                    listener.onAdClosed();
                }
            }else {
                listener.onAdClosed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must come before every other call, since config and activity stay null until this runs.
     */
    public void init(Activity activity) {
        this.activity = activity;
        config = new AdConfig(activity);
        loadInterstitial();
    }

    public void reloadInterstitial() {
        // Skips the load while one is in progress or while a loaded ad is waiting, since loading
        // is cleared only on failure or dismiss.
        if (loading == false) {
            loadInterstitial();
            Log.e(TAG, "is call to load");
        } else {
            Log.e(TAG, "is loding");
        }
    }

    public void showInterstitial(Activity activity, final AdClosedListener listener) {

        // config must already be set by init at this point.
        String adType = config.getString(AdConfig.AD_TYPE_KEY);
        try {
            // When nothing is ready, or the type is "3", which shows no interstitial, the caller is
            // released at once. Otherwise the listener is kept and fired later from the dismiss or
            // hidden callback.
            if (!isAdReady() || adType.equalsIgnoreCase("3")) {
                listener.onAdClosed();
            } else {
                // Re-arms the single automatic retry for the next load cycle.
                loadFailed = false;
                closedListener = listener;
                if (adType.equalsIgnoreCase("0")) {
                    admobInterstitial.show(activity);
                } else if (adType.equalsIgnoreCase("2")) {
                    // The AppLovin ad is shown only if it reports itself ready.
                    if (maxInterstitial.isReady()) {
                        maxInterstitial.showAd();
                    }

                }
                // The count key exists by now, so this just adds one; the 2 is only a default.
                // This extra step brings the next due call sooner, as traced in
                // showInterstitialIfDue.
                config.incrementInterstitialCount(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
