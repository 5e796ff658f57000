package com.yy.appbase.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.yy.appbase.common.Callback;
import com.yy.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds styled text step by step: runs of text with their look, and placeholders in the text
 * replaced by images. build() hands the result to the onFinish callback. The images are shown as
 * their placeholder drawable, as no image loader is linked to fetch the url.
 */
public class ChainSpan {
    private final SpannableStringBuilder mText = new SpannableStringBuilder();
    private final List<Object[]> mImages = new ArrayList<>();
    private Callback<Spannable> mCallback;

    public static ChainSpan of() {
        return new ChainSpan();
    }

    public ChainSpan append(CharSequence text, TextSpan span) {
        int start = mText.length();
        mText.append(text);
        if (span != null) {
            if (span.size > 0) {
                mText.setSpan(new AbsoluteSizeSpan(span.size, true), start, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mText.setSpan(new ForegroundColorSpan(span.color), start, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Shows each placeholder in the text as the image at url, width by height px, with
     * placeholderRes until it is loaded.
     */
    public ChainSpan replaceImage(String placeholder, String url, int width, int height, int placeholderRes, MarginInfo margin) {
        mImages.add(new Object[]{placeholder, url, width, height, placeholderRes, margin});
        return this;
    }

    public ChainSpan onFinish(Callback<Spannable> callback) {
        mCallback = callback;
        return this;
    }

    public Spannable build() {
        String text = mText.toString();
        for (Object[] image : mImages) {
            String placeholder = (String) image[0];
            int at = text.indexOf(placeholder);
            while (at >= 0) {
                Drawable drawable = ResourceUtils.getDrawable((Integer) image[4]);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (Integer) image[2], (Integer) image[3]);
                    mText.setSpan(new ImageSpan(drawable, (String) image[1]), at, at + placeholder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                at = text.indexOf(placeholder, at + placeholder.length());
            }
        }
        if (mCallback != null) {
            mCallback.onResponse(mText);
        }
        return mText;
    }
}
