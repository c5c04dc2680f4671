/*
 * An AppCompatImageView with the three standard view constructors, so it can be created in code,
 * inflated from XML, or inflated with a default style.
 */
package com.misano.videodownload._activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The full-screen image of the viewers. */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
