/*
 * A TextView that always draws in roboto_bold.
 */
package com.misano.videodownload._textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.misano.videodownload.R;

/** A TextView in the app's bold font. */
public class MyCustomTextview extends AppCompatTextView {

    public MyCustomTextview(Context context) {
        // The one- and two-argument constructors chain into the three-argument one, so the
        // typeface is set whichever constructor runs.
        this(context, null);
    }

    public MyCustomTextview(Context context, AttributeSet attrs) {
        // textViewStyle keeps the theme's default TextView styling as the base.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MyCustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
    }
}
