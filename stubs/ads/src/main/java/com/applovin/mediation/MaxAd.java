// Stand-in for AppLovin MAX's MaxAd; the stand-in never loads one.
package com.applovin.mediation;

/**
 * Declares none of the real MaxAd getters, such as getAdUnitId or getNetworkName.
 */
public interface MaxAd {
}
