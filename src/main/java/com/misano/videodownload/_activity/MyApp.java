/*
 * Application class that keeps a static reference to itself, set in onCreate, and owns one
 * CookieSession built from the application context. attachBaseContext installs MultiDex before
 * onCreate runs.
 */
package com.misano.videodownload._activity;

import android.content.Context;
import androidx.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import util.CookieSession;

public class MyApp extends MultiDexApplication {
    private CookieSession helper;

    private static MyApp instance;
    /**
     * Returns null until onCreate has run.
     */
    public static MyApp getInstance() {
        return instance;
    }
    private void initHelper() {
        helper = new CookieSession(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initHelper();
    }
    /**
     * Builds the session lazily if onCreate has not created it yet.
     */
    public CookieSession getHelper() {
        if (helper == null) {
            helper = new CookieSession(getApplicationContext());
        }
        return helper;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
