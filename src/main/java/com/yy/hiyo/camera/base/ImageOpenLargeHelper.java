package com.yy.hiyo.camera.base;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Hands the photo viewer the picture a tapped view shows, so it opens on it while the full
 * picture loads.
 */
public class ImageOpenLargeHelper {
    private static Drawable sFromDrawable;

    public static void setFromDrawable(View view) {
        // Any view that is not an ImageView clears the drawable instead of leaving the old one.
        sFromDrawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
    }

    /** The picture last handed over (and forgets it). */
    public static Drawable takeFromDrawable() {
        // Returned only once; a second call gets null until setFromDrawable runs again.
        Drawable drawable = sFromDrawable;
        sFromDrawable = null;
        return drawable;
    }
}
