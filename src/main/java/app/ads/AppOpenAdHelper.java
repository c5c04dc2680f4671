/*
 * Shows an app-open ad from AdMob through AdEventHolder, or from AppLovin, and then polls on the
 * main thread for an ad that finishes loading late. Each method checks readiness at once, again
 * after 3400 ms, and a last time 1500 ms after that. It shows the ad at whichever check finds it
 * ready. onFinish runs only when the holder or manager is null, or when the final check still
 * finds nothing; once an ad is shown, the caller is not released here.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.misano.videodownload.AppLovin_Ads.ApplovinAppOpenManager;

public class AppOpenAdHelper {
    public static void showAppOpenAd(AdEventHolder holder, AdConfig adConfig, final Runnable onFinish) {
        if (holder != null) {
            // Starts a fetch with the stored AdMob open-ad unit ID and checks availability right
            // away.
            holder.fetchAd(adConfig.getString(AdConfig.ADMOB_OPEN_AD_ID_KEY));
            if (holder.isAdAvailable()) {
                Log.e("AppOpenAd : ", "Fast Loaded");
                holder.showAdIfAvailable();
            }

            // Polling is scheduled whether or not an ad was shown above, so the 3400 ms check
            // still runs after an immediate show.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Code to run after the delay
                    Log.e("AppOpenAd : ", "Finish 1");
                    if (holder.isAdAvailable()) {
                        holder.showAdIfAvailable();
                    } else {
                        Log.e("AppOpenAd : ", "Call 2");
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Second and last wait: at most 3400 + 1500 = 4900 ms pass before onFinish
                        // runs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Code to run after the delay
                                Log.e("AppOpenAd : ", "Finish 2");
                                if (holder.isAdAvailable()) {
                                    holder.showAdIfAvailable();
                                } else {
                                    onFinish.run();
                                }
                            }
                        }, 1500);
                    }
                }
            }, 3400);

        } else {
            onFinish.run();
        }
    }

    /**
     * Same timing as showAppOpenAd, but no fetch is started here; readiness depends on the manager
     * loading by itself.
     */
    public static void showApplovinAppOpenAd(ApplovinAppOpenManager appOpenManager, final Runnable onFinish) {
        if (appOpenManager != null) {
            if (appOpenManager.isAdReady()) {
                appOpenManager.showAd();
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Code to run after the delay
                    Log.e("AppOpenAd : ", "Finish 1");
                    if (appOpenManager.isAdReady()) {
                        appOpenManager.showAd();
                    } else {
                        Log.e("AppOpenAd : ", "Call 2");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Code to run after the delay
                                Log.e("AppOpenAd : ", "Finish 2");
                                if (appOpenManager != null && appOpenManager.isAdReady()) {
                                    appOpenManager.showAd();
                                } else {
                                    onFinish.run();
                                }
                            }
                        }, 1500);
                    }
                }
            }, 3400);

        } else {
            onFinish.run();
        }
    }
}
