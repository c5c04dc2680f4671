/*
 * A LinearSmoothScroller that multiplies the base time per pixel by 1.8, so each smooth scroll it
 * drives runs 1.8 times slower.
 */
package app.feed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class SlowSmoothScroller extends LinearSmoothScroller {
    final IgtvFragment fragment;

    SlowSmoothScroller(IgtvFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return super.calculateSpeedPerPixel(displayMetrics) * 1.8f;
    }
}
