package com.yy.base.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when both are null or they hold the same characters. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** The same as equals. */
    public static boolean equal(String a, String b) {
        return equals(a, b);
    }

    /** The number the text holds, or 0 when it holds none. */
    public static long parseLong(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number the text holds, or 0 when it holds none. */
    public static int parseInt(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The same as parseInt: never throws. */
    public static int safeParseInt(String text) {
        return parseInt(text);
    }
}
