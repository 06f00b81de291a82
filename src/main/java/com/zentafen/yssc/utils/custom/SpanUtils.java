package com.zentafen.yssc.utils.custom;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Builds styled text piece by piece; each style applies to the text appended just before it.
 */
public class SpanUtils {

    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    /**
     * Indents the first line of each paragraph by first pixels and the other lines by rest.
     */
    public SpanUtils setLeadingMargin(int first, int rest) {
        builder.setSpan(new LeadingMarginSpan.Standard(first, rest), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        return builder;
    }
}
