/*
 * Smooth scroller that MyActivityFavorite's touch handler starts on its list's layout manager. It
 * keeps LinearSmoothScroller's behavior and only scales the time spent per pixel, so each scroll
 * it drives runs more slowly.
 */
package com.misano.videodownload._activity;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class FavoriteSmoothScroller extends LinearSmoothScroller {
    final MyActivityFavorite activity;

    FavoriteSmoothScroller(MyActivityFavorite activity, Context context) {
        super(context);
        this.activity = activity;
    }

    // Scrolls 1.8 times slower than the default speed
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return super.calculateSpeedPerPixel(displayMetrics) * 1.8f;
    }
}
