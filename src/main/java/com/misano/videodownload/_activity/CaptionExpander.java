package com.misano.videodownload._activity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;

 /**
  * Posted on captionView so it runs once, after layout. Only captions longer than three lines get
  * a more/less toggle.
  */
 class CaptionExpander implements Runnable {
    boolean isExpanded;
    int linesCount;
    final MyActivityVideoPlay play;
    final String caption;

    CaptionExpander( MyActivityVideoPlay play, String caption) {
        this.play = play;
        this.caption = caption;
        this.isExpanded = false; // Initially not expanded
        this.linesCount = 0; // Initially no lines
    }

    // Builds a suffix span allowing to collapse the TextView from the full text length
    final SpannableString makeSuffixSpan(final String suffix) {
        // The span covers only the suffix. For a 40-character caption and "Showless", it spans
        // indices 41 to 49.
        final SpannableString spannableString = new SpannableString(caption + " " + suffix);
        final CollapseSpan collapseSpan = new CollapseSpan(this);
        // The span starts after the space separating caption and suffix
        spannableString.setSpan(collapseSpan, caption.length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Keeps the caption up to lastCharIndex, drops one trailing newline so the suffix stays on the
     * same line, then makes expandText clickable.
     */
    final SpannableString buildTruncatedCaption(final int startIndex, final int linesNo, final int lastCharIndex, final String expandText) {
        final String displayedText = caption.substring(0, lastCharIndex);
        // Removes a single newline at the very end only.
        final SpannableString spannableString = new SpannableString(displayedText.replaceAll("\\n$", "") + expandText);
        Log.e("CHECK_CAPTION","getFormattedCaption :" +
                "\n *lastCharIndex :" + lastCharIndex +
                "\n *displayedText :" + displayedText +
                "\n * spannableString :" + spannableString
        );
        // The span covers the last expandText.length() characters. " ... Showmore" is 13
        // characters.
        spannableString.setSpan(new ShowLessSpan(this), spannableString.length() - expandText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void run() {
        // Ensure we get the lines count only after TextView has been drawn
        linesCount = play.captionView.getLineCount();
        // Captions of three lines or fewer are left as set, with no link.
        if (linesCount > 3) {
            final int lineEnd = play.captionView.getLayout().getLineEnd(2);

            final SpannableString suffixSpan;
            if (isExpanded) {
                Log.e("CHECK_CAPTION","isExpanded :" + isExpanded);
                // In this case we want to add a space + "Show less" to the initial text
                 String expandText = "Showless";
                suffixSpan = new SpannableString(caption + " " + expandText);
                suffixSpan.setSpan(new ShowMoreSpan(this, lineEnd), caption.length() + 1, suffixSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                Log.e("CHECK_CAPTION","isExpanded :" + isExpanded);
                // In this case we only display 3 lines and show a "Show more" link
                suffixSpan = buildTruncatedCaption(0, 3, lineEnd, " ... Showmore");
            }

            play.captionView.setText(suffixSpan);
            // Without LinkMovementMethod, clicks on the ClickableSpans are not delivered.
            play.captionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
