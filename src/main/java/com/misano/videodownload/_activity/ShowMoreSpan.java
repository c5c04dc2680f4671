/*
 * Clickable tail that CaptionExpander.run builds for an already expanded caption: a tap collapses
 * it back to three lines, cutting at the offset captured when the span was made.
 */
package com.misano.videodownload._activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.misano.videodownload.R;

class ShowMoreSpan extends ClickableSpan {
    final CaptionExpander expander;
    /**
     * Offset where the third line ended in the layout at creation time; the field is final, so
     * later layout changes do not update it.
     */
    final int lineEnd;

    ShowMoreSpan(final CaptionExpander expander, final int lineEnd) {
        this.expander = expander;
        this.lineEnd = lineEnd;
    }

    public void onClick(final View view) {
        this.expander.isExpanded = false;
        this.expander.play.captionView.setMaxLines(3);
        this.expander.play.captionView.setText(this.expander.buildTruncatedCaption(0, 3, this.lineEnd, " ... Showmore"));
    }

    public void updateDrawState(final TextPaint textPaint) {
        textPaint.setColor(ContextCompat.getColor(this.expander.play.getApplicationContext(), R.color.colorAccent));
        textPaint.setTypeface(ResourcesCompat.getFont(this.expander.play.getApplicationContext(), R.font.roboto_bold));
        textPaint.setUnderlineText(false);
    }
}
