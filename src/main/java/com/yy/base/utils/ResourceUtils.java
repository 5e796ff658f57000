/*
 * Reads strings, colours, drawables and sizes from the application context's resources.
 */
package com.yy.base.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.yy.base.env.RuntimeContext;

@SuppressWarnings("deprecation")
public class ResourceUtils {
    /**
     * RuntimeContext.sApplicationContext must be set before any call, or this throws
     * NullPointerException.
     */
    private static Resources res() {
        return RuntimeContext.sApplicationContext.getResources();
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return res().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return res().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return res().getDrawable(resId);
    }

    /**
     * Rounds to whole pixels, and a nonzero size never drops below 1 px, so 0.4 px gives 1.
     */
    public static int getDimen(int resId) {
        return res().getDimensionPixelSize(resId);
    }
}
