/*
 * Chained calls build one SpannableStringBuilder: append moves a start mark to the old end, span
 * styles from that mark to the current end, and create hands out the builder.
 */
package com.dravavio.tool.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** Builds styled text; each set... call styles the text of the last append. */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Offset where the latest append began; it is 0 before any append, so a style set then covers
     * an empty range.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        // After append("Tap ") and then append("here"), start is 4 and a following style covers
        // offsets 4 to 8.
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /** The TextView needs LinkMovementMethod for the click to arrive. */
    public SpanUtils setClickSpan(final int color, final boolean underline, final View.OnClickListener listener) {
        return span(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        });
    }

    public CharSequence create() {
        // Returns the live builder, not a copy, so appends after create also change text already
        // handed out.
        return builder;
    }

    private SpanUtils span(Object what) {
        // Exclusive on both ends, so text appended right after the styled range does not take on
        // its style.
        builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
