/*
 * Smooth scroller used by StoryListFragment for mouse-wheel scrolling; it moves at a slower pace
 * than the default.
 */
package app.feed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class StorySlowScroller extends LinearSmoothScroller {

    final StoryListFragment fragment;

    StorySlowScroller(StoryListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
        // The base value is milliseconds per pixel, so multiplying by 1.8 slows the scroll.
        return super.calculateSpeedPerPixel(displayMetrics) * 1.8f;
    }
}
