/*
 * Clickable suffix of the fully expanded caption: tapping it collapses the caption, and drawing
 * styles it as a bold accent-coloured link with no underline.
 */
package com.misano.videodownload._activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.misano.videodownload.R;

class CollapseSpan extends ClickableSpan {
    final CaptionExpander expander;

    CollapseSpan(CaptionExpander expander) {
        this.expander = expander;
    }

    public void onClick(View view) {
        this.expander.isExpanded = false;
        // getLineEnd(2) is read from the current layout, so the cut falls where the third line now
        // ends.
        this.expander.play.captionView.setText(this.expander.buildTruncatedCaption(0, 3, this.expander.play.captionView.getLayout().getLineEnd(2), " ... Showmore"));
    }

    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(ContextCompat.getColor(this.expander.play.getApplicationContext(), R.color.colorAccent));
        textPaint.setTypeface(ResourcesCompat.getFont(this.expander.play.getApplicationContext(), R.font.roboto_bold));
        textPaint.setUnderlineText(false);
    }
}
