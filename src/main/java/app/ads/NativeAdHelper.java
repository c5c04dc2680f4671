/*
 * Loads a native ad from AppLovin or AdMob and shows it in the activity's my_native_template view.
 * The loaders and the last AppLovin ad are static, so each call replaces the previous loader. The
 * previous AppLovin ad is destroyed when a new one arrives. AdMob ads go through populateNativeAd,
 * which renders them with a default NativeStyle; AppLovin ads arrive as ready-made views and are
 * added directly.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.misano.videodownload.Admob_Ads.TemplateAdsView;
import com.misano.videodownload.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import adsupport.NativeStyle;

public class NativeAdHelper {

    /**
     * Shared by all calls: populateNativeAd reads admobNativeLoader, and onNativeAdLoaded reads
     * both AppLovin fields, so a later show call changes what earlier callbacks see.
     */
    private static MaxNativeAdLoader appLovinNativeLoader;
    private static AdLoader admobNativeLoader;
    private static MaxAd lastAppLovinAd;

    private static void populateNativeAd(TemplateAdsView templateView, NativeAd nativeAd) {
        // While the loader still reports loading, the ad is not bound and the template keeps its
        // current state.
        if (admobNativeLoader.isLoading()) {
            Log.e("_HOME_", "IsLoading");
        } else {
            templateView.setVisibility(View.VISIBLE);
            // Default style from an empty builder, applied before the ad is bound.
            templateView.setStyles(new NativeStyle.Builder().build());
            templateView.setNativeAd(nativeAd);
        }
    }

    public static void showAppLovinNative(Activity activity, AdConfig config) {
        TemplateAdsView templateView = activity.findViewById(R.id.my_native_template);

        appLovinNativeLoader = new MaxNativeAdLoader(config.getString(AdConfig.APPLOVIN_NATIVE_ID_KEY), activity);
        appLovinNativeLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Destroys the previously kept ad through the current loader before replacing it,
                // so only the latest AppLovin ad is held.
                if (lastAppLovinAd != null) {
                    appLovinNativeLoader.destroy(lastAppLovinAd);
                }

                lastAppLovinAd = ad;
                // Clears earlier content so each load leaves a single ad view in the template.
                templateView.removeAllViews();
                templateView.setVisibility(View.VISIBLE);
                templateView.addView(nativeAdView);
            }

            // On failure the template is left as it was.
            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });

        appLovinNativeLoader.loadAd();
    }

    public static void showAdMobNative(Activity activity, AdConfig config) {
        TemplateAdsView templateView = activity.findViewById(R.id.my_native_template);
        // Each ad delivered by this loader goes to populateNativeAd along with the template looked
        // up above.
        admobNativeLoader = new AdLoader.Builder(activity, config.getString(AdConfig.ADMOB_NATIVE_ID_KEY))
                .forNativeAd(nativeAd -> populateNativeAd(templateView, nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("TAGNativeBannerHelper", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("TAGNativeBannerHelper", "onAdFailedToLoad: " + adError.getMessage());
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when the ad is displayed.
                        Log.d("TAGNativeBannerHelper", "onAdOpened");
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                        Log.d("TAGNativeBannerHelper", "onAdClosed");
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                        Log.d("TAGNativeBannerHelper", "onAdClicked");
                    }

                    @Override
                    public void onAdImpression() {
                        // Code to be executed when an impression is recorded for an ad.
                        Log.d("TAGNativeBannerHelper", "onAdImpression");
                    }
                })
                .build();

        // The request is built without reading getConsent, so it carries no npa extra.
        admobNativeLoader.loadAd(new AdRequest.Builder().build());
    }

}
