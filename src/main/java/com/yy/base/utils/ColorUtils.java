package com.yy.base.utils;

import android.graphics.Color;

public class ColorUtils {
    /** The colour "#rrggbb" or "#aarrggbb" gives; black when it is not a colour. */
    public static int parseColor(String color) {
        try {
            // Colour names that Color.parseColor knows are accepted too. Null or anything else
            // gives opaque black.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.BLACK;
        }
    }
}
