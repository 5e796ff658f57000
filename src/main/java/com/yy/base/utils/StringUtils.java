package com.yy.base.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when both are null or they hold the same characters. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
