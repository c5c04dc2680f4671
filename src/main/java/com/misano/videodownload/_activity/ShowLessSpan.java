/*
 * Clickable " ... Showmore" tail of the truncated caption: a tap marks the expander expanded and
 * shows the whole caption followed by a Showless link, which makeSuffixSpan wires to a
 * CollapseSpan.
 */
package com.misano.videodownload._activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.misano.videodownload.R;

 class ShowLessSpan extends ClickableSpan {
    final CaptionExpander expander;
    ShowLessSpan(CaptionExpander expander) {
        this.expander = expander;
    }
    public void onClick(View view) {
        this.expander.isExpanded = true;
        this.expander.play.captionView.setText(this.expander.makeSuffixSpan("Showless"));
    }

    /**
     * Same styling as the other caption links: accent colour, bold font, no underline.
     */
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(ContextCompat.getColor(this.expander.play.getApplicationContext(), R.color.colorAccent));
        textPaint.setTypeface(ResourcesCompat.getFont(this.expander.play.getApplicationContext(), R.font.roboto_bold));
        textPaint.setUnderlineText(false);
    }
}
