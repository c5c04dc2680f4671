/*
 * A FrameLayout that keeps the NativeStyle and AdMob NativeAd it is given. setStyles and
 * setNativeAd only store their argument. The two constructors let it be built in code or inflated
 * from XML.
 */
package com.misano.videodownload.Admob_Ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

import adsupport.NativeStyle;

/**
 * The frame a native ad row shows its ad in (my_template, my_native_template). AppLovin ads are
 * added to it as child views; an AdMob ad is handed over with setNativeAd.
 */
public class TemplateAdsView extends FrameLayout {
    private NativeStyle styles;
    private NativeAd nativeAd;

    public TemplateAdsView(Context context) {
        super(context);
    }

    public TemplateAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
