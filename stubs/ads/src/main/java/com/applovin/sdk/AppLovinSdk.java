// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk is not served here): initializes at once, serves no ads.
package com.applovin.sdk;

import android.content.Context;

/**
 * initializeSdk calls the listener synchronously with an empty configuration; AppLovin's
 * initializes asynchronously.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context).initialized = true;
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void setMediationProvider(String mediationProvider) {
    }

    public boolean isInitialized() {
        return initialized;
    }
}
