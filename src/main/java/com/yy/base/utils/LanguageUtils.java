package com.yy.base.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** The app's language. */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** True when the current language is written right to left. */
    public static boolean isRtl() {
        // Locale.getDefault() is read on each call, so this follows a locale change made at run
        // time.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
