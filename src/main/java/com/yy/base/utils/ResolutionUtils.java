package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

/** Converts between dp and px on this screen. */
public class ResolutionUtils {
    /** The px of dp density-independent pixels, rounded. */
    public static int dip2Px(float dp) {
        // Before the app context is set, density 1 is assumed. Example: density 2.5 and 10 dp give
        // 25 px.
        float density = RuntimeContext.sApplicationContext == null ? 1f
                : RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** The screen's width in px. */
    public static int getScreenWidth() {
        // This gives 0 until the app context is set.
        return RuntimeContext.sApplicationContext == null ? 0
                : RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().widthPixels;
    }
}
