package com.yy.framework.core.ui;

import android.content.Context;
import android.view.View;

/** The device's screen, as views placed over the windows need it. */
public class DeviceManager {
    /**
     * Moves a view shown over a full-screen window down by the status bar's height, so that it is
     * not drawn under the bar.
     */
    public static void fullScreenOffsetView(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform has no status_bar_height resource, id is 0 and the translation is 0.
        int height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        view.setTranslationY(height);
    }
}
