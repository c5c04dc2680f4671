// Stand-in for Google Mobile Ads' BaseAdView: an empty view; loadAd never fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The setters and loadAd do nothing; Google's view loads and shows a banner.
 */
public class BaseAdView extends FrameLayout {
    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
