/*
 * Routes a banner or native request to the network chosen by the stored ad type. Type "0" uses
 * AdMob and "2" uses AppLovin; "SMALL" picks a banner and "MEDIUM" a native ad, both matched
 * case-insensitively. Any other type or size shows nothing, and exceptions from the helpers are
 * only printed.
 */
package app.ads;

import android.app.Activity;

public class AdDispatcher {

    public static void showAd(Activity activity, String type) {

        AdConfig adConfig = new AdConfig(activity);
        String adType = adConfig.getString(AdConfig.AD_TYPE_KEY);

        try {
            if (adType.equalsIgnoreCase("0")) {
                if (type.equalsIgnoreCase("SMALL")) {
                    BannerAdHelper.showAdMobBanner(activity, adConfig);
                } else if (type.equalsIgnoreCase("MEDIUM")) {
                    NativeAdHelper.showAdMobNative(activity, adConfig);
                }
            } else if (adType.equalsIgnoreCase("2")) {
                if (type.equalsIgnoreCase("SMALL")) {
                    BannerAdHelper.showAppLovinBanner(activity, adConfig);
                } else if (type.equalsIgnoreCase("MEDIUM")) {
                    NativeAdHelper.showAppLovinNative(activity, adConfig);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
