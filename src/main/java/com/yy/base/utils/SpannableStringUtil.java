/*
 * Concatenates blocks into one SpannableStringBuilder, each block appending its own text and
 * styling the range it added.
 */
package com.yy.base.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Builds texts of coloured pieces. */
public class SpannableStringUtil {
    /** A piece of text to append. */
    public interface ISpannableBlock {
        void appendTo(SpannableStringBuilder builder);
    }

    /** A text in one colour (ARGB). */
    public static class SpannableStringBlock implements ISpannableBlock {
        private final String text;
        private final int color;

        public SpannableStringBlock(String text, int color) {
            this.text = text;
            this.color = color;
        }

        @Override
        public void appendTo(SpannableStringBuilder builder) {
            // A null text adds nothing, not even an empty span.
            if (text == null) {
                return;
            }
            // start is read before appending so the span covers exactly the new range, and
            // EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge uncoloured; after
            // "ab", appending "cd" spans 2 to 4.
            int start = builder.length();
            builder.append(text);
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static SpannableStringBuilder getSpannableString(ISpannableBlock[] blocks) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (ISpannableBlock block : blocks) {
            block.appendTo(builder);
        }
        return builder;
    }
}
