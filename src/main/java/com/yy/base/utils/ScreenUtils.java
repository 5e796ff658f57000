/*
 * Gives the screen width in pixels through one shared instance.
 */
package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

/** The screen's size. */
public class ScreenUtils {
    private static final ScreenUtils sInstance = new ScreenUtils();

    public static ScreenUtils getInstance() {
        return sInstance;
    }

    /**
     * Needs RuntimeContext.sApplicationContext to be set; the width is read anew on each call.
     */
    public int getWidthPixels() {
        return RuntimeContext.sApplicationContext.getResources().getDisplayMetrics().widthPixels;
    }
}
