/*
 * Stores ad settings in a private SharedPreferences file named by prefsName and reads them back
 * for the ad helpers. saveAdConfig writes the unit IDs, the two click intervals, the privacy and
 * more-app strings and the ad type in one batch. setAdsStatus and incrementInterstitialCount each
 * write a single value. The readers return fixed defaults when a key is absent, so callers get a
 * value even before saveAdConfig has run. One editor made in the constructor serves every writer,
 * and each writer ends with apply, which saves asynchronously.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class AdConfig {

    SharedPreferences prefs;
    /**
     * Single editor created once and reused by every write method, each of which finishes with
     * apply.
     */
    SharedPreferences.Editor prefsEditor;
    String prefsName = "demo";

    /**
     * Every instance opens the same file by name, so a value written through one instance can be
     * read through another.
     */
    public AdConfig(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }


    /**
     * Key names for the stored values; getString and getInt take these as their key argument.
     */
    public static String ADMOB_PUBLISHER_ID_KEY = "Admob_Publisher_Id";
    public static String ADMOB_APP_ID_KEY = "Admob_App_Id";
    public static String ADMOB_OPEN_AD_ID_KEY = "Admob_Open_Ad_Id";

    public static String ADMOB_BANNER_ID_KEY = "Admob_Banner_Id";
    public static String ADMOB_INTER_ID_KEY = "Admob_Inter_Id";
    public static String ADMOB_NATIVE_ID_KEY = "Admob_Native_Id";
    public static String ADMOB_VIDEO_ID_KEY = "Admob_Video_Id";

    public static String FB_BANNER_ID_KEY = "Fb_Banner_Id";
    public static String FB_INTER_ID_KEY = "Fb_Inter_Id";
    public static String FB_NATIVE_BANNER_ID_KEY = "Fb_NativeBanner_ID";
    public static String FB_NATIVE_ID_KEY = "Fb_Native_Id";

    public static String APPLOVIN_APP_OPEN_ID_KEY = "Applovin_AppOpen_Id";
    public static String APPLOVIN_BANNER_ID_KEY = "Applovin_Banner_Id";
    public static String APPLOVIN_INTER_ID_KEY = "Applovin_Inter_Id";
    public static String APPLOVIN_NATIVE_ID_KEY = "Applovin_Native_Id";

    public static String INTER_AD_CLICK_KEY = "Inter_Ad_Click";
    public static String VIDEO_AD_CLICK_KEY = "Video_Ad_Click";

    public static String MORE_APP_KEY = "More_App";
    public static String PRIVACY_URL_KEY = "Privacy_Url";
    public static String INTERSTITIAL_COUNT_KEY = "interstitalAdCount";

    public static String AD_TYPE_KEY = "Ad_Type";

    public static String ADS_STATUS_KEY = "Ads_Status";

    public static String CONSENT_KEY = "Consent";


    /**
     * Returns 1 when no count has been stored yet.
     */
    public int getInterstitialCount() {
        return prefs.getInt(INTERSTITIAL_COUNT_KEY, 1);
    }

    /**
     * Defaults to true, so with no stored value, ad requests are built without the
     * non-personalized extra.
     */
    public boolean getConsent() {
        return prefs.getBoolean(CONSENT_KEY, true);
    }

    /**
     * Each argument is stored under its matching key. The two click counts go in as ints and are
     * read back with getInt; everything else goes in as a string.
     */
    public void saveAdConfig(String admobPublisherId, String admobAppId, String admobOpenAdId, String admobBanner,
                             String admobInters, String admobNative, String admobVideo, String fbBanner, String fbInters,
                             String fbNativeBanner, String fbNative, String applovinOpenId, String applovinMrect,
                             String applovinInters, String applovinNative, String privacyUrl, int inter_ad_count, int video_ad_count,
                             String adType, String more_app) {

        prefsEditor.putString(ADMOB_PUBLISHER_ID_KEY, admobPublisherId);
        prefsEditor.putString(ADMOB_APP_ID_KEY, admobAppId);
        prefsEditor.putString(ADMOB_OPEN_AD_ID_KEY, admobOpenAdId);

        prefsEditor.putString(ADMOB_BANNER_ID_KEY, admobBanner);
        prefsEditor.putString(ADMOB_INTER_ID_KEY, admobInters);
        prefsEditor.putString(ADMOB_NATIVE_ID_KEY, admobNative);
        prefsEditor.putString(ADMOB_VIDEO_ID_KEY, admobVideo);

        prefsEditor.putString(FB_BANNER_ID_KEY, fbBanner);
        prefsEditor.putString(FB_INTER_ID_KEY, fbInters);
        prefsEditor.putString(FB_NATIVE_BANNER_ID_KEY, fbNativeBanner);
        prefsEditor.putString(FB_NATIVE_ID_KEY, fbNative);

        prefsEditor.putString(APPLOVIN_APP_OPEN_ID_KEY, applovinOpenId);
        prefsEditor.putString(APPLOVIN_BANNER_ID_KEY, applovinMrect);
        prefsEditor.putString(APPLOVIN_INTER_ID_KEY, applovinInters);
        prefsEditor.putString(APPLOVIN_NATIVE_ID_KEY, applovinNative);

        prefsEditor.putString(PRIVACY_URL_KEY, privacyUrl);

        prefsEditor.putInt(INTER_AD_CLICK_KEY, inter_ad_count);
        prefsEditor.putInt(VIDEO_AD_CLICK_KEY, video_ad_count);

        prefsEditor.putString(AD_TYPE_KEY, adType);
        prefsEditor.putString(MORE_APP_KEY, more_app);

        // All twenty puts become visible together through this one apply.
        prefsEditor.apply();
    }

    public void setAdsStatus(boolean status) {
        prefsEditor.putBoolean(ADS_STATUS_KEY, status);
        prefsEditor.apply();
    }

    /**
     * Adds one to the stored count; interval is used only as the starting value when nothing is
     * stored. Example: with no count saved and interval 1 it stores 2; with 5 already saved it
     * stores 6, whatever the argument.
     */
    public void incrementInterstitialCount(int interval) {
        int currentCount = prefs.getInt(INTERSTITIAL_COUNT_KEY, interval);
        currentCount++;
        prefsEditor.putInt(INTERSTITIAL_COUNT_KEY, currentCount);
        prefsEditor.apply();
    }


    //ads getter


    public String getString(String key) {
        // A missing key returns "0", which the dispatching code reads as the AdMob type.
        return prefs.getString(key, "0");
    }

    /**
     * Extras with npa set to "1", attached to AdMob requests to ask for non-personalized ads when
     * consent is false.
     */
    public Bundle getNpaBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    public int getInt(String key) {
        // Returns 123 when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return prefs.getInt(key, 123);
    }

}
