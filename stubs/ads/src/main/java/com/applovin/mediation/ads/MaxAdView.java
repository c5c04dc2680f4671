// Stand-in for AppLovin MAX's banner MaxAdView: an empty view; loadAd never fills it.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * loadAd does nothing and the ad unit is ignored, where AppLovin's banner fetches and shows an ad.
 */
public class MaxAdView extends FrameLayout {
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void loadAd() {
    }
}
