/*
 * An AppCompatTextView with the three standard view constructors, so layouts can inflate it, with
 * or without a default style attribute, and code can create it.
 */
package com.misano.videodownload._igtimefeed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The feed caption; FeedAdapter expands and collapses it through maxLines. */
public class IgExpandTextView extends AppCompatTextView {

    public IgExpandTextView(Context context) {
        super(context);
    }

    public IgExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
