// Stand-in for AppLovin MAX's MaxError, the error every stand-in load reports.
package com.applovin.mediation;

/**
 * A class with only toString here; AppLovin's MaxError is an interface with getCode and
 * getMessage.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
