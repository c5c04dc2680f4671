// Stand-in for Google Mobile Ads' LoadAdError, the error every stand-in load reports.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
