package com.yy.appbase.span;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.yy.appbase.common.Callback;
import com.yy.base.env.RuntimeContext;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds styled text step by step: runs of text with their look, and placeholders in the text
 * replaced by images. build() returns the text with each image's placeholder drawable, loads the
 * images (ImageLoader) into it, and then hands it to the onFinish callback.
 */
public class ChainSpan {
    /**
     * build() returns this very builder, so images that load later change the text already
     * returned.
     */
    private final SpannableStringBuilder mText = new SpannableStringBuilder();
    /**
     * Each image is placeholder, url, width, height, placeholderRes, margin, in that order; build
     * and setImage read them by index.
     */
    private final List<Object[]> mImages = new ArrayList<>();
    private Callback<Spannable> mCallback;

    public static ChainSpan of() {
        return new ChainSpan();
    }

    public ChainSpan append(CharSequence text, TextSpan span) {
        int start = mText.length();
        mText.append(text);
        if (span != null) {
            // Size 0, the builder's default, keeps the surrounding size. The true flag makes the
            // size dip.
            if (span.size > 0) {
                mText.setSpan(new AbsoluteSizeSpan(span.size, true), start, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The colour is always set; TextSpan's default is opaque black.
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
        // Placeholders are looked for in the text as it stands at build; text appended later gets
        // no images.
        String text = mText.toString();
        // Counts the images neither loaded nor failed yet; the callback hears when it reaches 0.
        int[] pending = {mImages.size()};
        for (Object[] image : mImages) {
            // The placeholder drawable shows first; the loaded bitmap later takes the same places.
            setImage(text, image, ResourceUtils.getDrawable((Integer) image[4]));
            ImageLoader.loadBitmap(null, (String) image[1], new ImageLoader.BitmapLoadListener() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    setImage(text, image, new BitmapDrawable(RuntimeContext.sApplicationContext.getResources(), bitmap));
                    onImageDone(pending);
                }

                @Override
                public void onLoadFailed(Exception e) {
                    onImageDone(pending);
                }
            });
        }
        // With no images the callback hears at once, before build returns.
        if (mImages.isEmpty() && mCallback != null) {
            mCallback.onResponse(mText);
        }
        return mText;
    }

    /** Shows drawable, width by height px, at each of the image's placeholders in text. */
    private void setImage(String text, Object[] image, Drawable drawable) {
        String placeholder = (String) image[0];
        int at = text.indexOf(placeholder);
        // A null drawable leaves the placeholder text as it is.
        while (at >= 0 && drawable != null) {
            // Earlier ImageSpans on the placeholder are removed, so the loaded image replaces the
            // placeholder image rather than stacking on it.
            for (ImageSpan old : mText.getSpans(at, at + placeholder.length(), ImageSpan.class)) {
                mText.removeSpan(old);
            }
            // One drawable serves every occurrence, all with the same bounds.
            drawable.setBounds(0, 0, (Integer) image[2], (Integer) image[3]);
            mText.setSpan(new ImageSpan(drawable, (String) image[1]), at, at + placeholder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching on from past this placeholder finds every occurrence; overlapping ones are
            // skipped.
            at = text.indexOf(placeholder, at + placeholder.length());
        }
    }

    /** Once every image is loaded or failed, the text goes to the onFinish callback. */
    private void onImageDone(int[] pending) {
        if (--pending[0] == 0 && mCallback != null) {
            mCallback.onResponse(mText);
        }
    }
}
