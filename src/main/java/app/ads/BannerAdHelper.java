/*
 * Fills the activity's banner_container with either an AppLovin MaxAdView or an AdMob AdView,
 * removing any earlier banner each time. AdMob banners get an anchored adaptive size computed from
 * the screen width. Their request carries the non-personalized extra when stored consent is false.
 */
package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.misano.videodownload.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

public class BannerAdHelper {

    /**
     * AdMob takes the width in dp, so pixels are divided by density: 1080 px at density 3.0 gives
     * 360.
     */
    private static AdSize getAdaptiveBannerSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static void showAppLovinBanner(Activity activity, AdConfig adConfig) {

        Log.e("showAppLovinSmallBanner", "Call: ");
        FrameLayout bannerContainer = activity.findViewById(R.id.banner_container);

        // Full width with the fixed banner_height dimension; loading starts before the view is
        // attached to the container.
        MaxAdView adView = new MaxAdView(adConfig.getString(AdConfig.APPLOVIN_BANNER_ID_KEY), activity);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        adView.loadAd();
        bannerContainer.removeAllViews();
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.addView(adView);

    }

    /**
     * AdView needs its size set before loadAd, and the steps below keep that order.
     */
    public static void showAdMobBanner(Activity activity, AdConfig adConfig) {

        Log.d("AdListener", "onAdLoaded");

        FrameLayout bannerContainer = activity.findViewById(R.id.banner_container);
        bannerContainer.setVisibility(View.VISIBLE);

        BaseAdView adView = new AdView(activity);
        adView.setAdUnitId(adConfig.getString(AdConfig.ADMOB_BANNER_ID_KEY));
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);

        adView.setAdSize(getAdaptiveBannerSize(activity));

        AdRequest adRequest = (adConfig.getConsent()) ?
                new AdRequest.Builder().build() :
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adConfig.getNpaBundle()).build();

        adView.loadAd(adRequest);

    }



}
