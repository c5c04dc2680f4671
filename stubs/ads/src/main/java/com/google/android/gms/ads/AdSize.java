// Stand-in for Google Mobile Ads' AdSize: only the adaptive banner size the app asks for.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Holds no width or height, unlike Google's adaptive size.
 */
public final class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
