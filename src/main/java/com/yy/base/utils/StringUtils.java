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
            // Trimmed first, so " 42 " gives 42; "4.2" or a value beyond the long range gives 0.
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
            // Trimmed first, so " 42 " gives 42; "3000000000" overflows an int and gives 0, as
            // does "4.2".
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The same as parseInt: never throws. */
    public static int safeParseInt(String text) {
        return parseInt(text);
    }

    /** True when the text reads "true" (any case); never throws. */
    public static boolean safeParseBoolean(String text) {
        return parseBoolean(text, false);
    }

    /** The boolean the text holds ("true" or "false", any case), or defValue when it holds none. */
    public static boolean parseBoolean(String text, boolean defValue) {
        if (isEmpty(text)) {
            return defValue;
        }
        // Trimmed first, so " TRUE " reads as true; "1" or "yes" give defValue.
        String value = text.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }

    /** True when both are null or they hold the same characters, ignoring case. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** String.format in the default locale; the format itself when the arguments do not fit. */
    public static String format(String format, Object... args) {
        try {
            // Extra arguments are ignored; a missing or mismatched one ("%d" with a String) throws
            // and the raw format comes back. A null format comes back as null.
            return String.format(format, args);
        } catch (java.util.IllegalFormatException | NullPointerException e) {
            return format;
        }
    }

    /** String.format in the US locale; the format itself when the arguments do not fit. */
    public static String formatWitUSLocal(String format, Object... args) {
        try {
            // The US locale keeps numbers in ASCII with a dot: "%.1f" of 1.5 gives "1.5", where
            // some locales give "1,5".
            return String.format(java.util.Locale.US, format, args);
        } catch (java.util.IllegalFormatException | NullPointerException e) {
            return format;
        }
    }

    /** The boolean the text holds ("true" or "false", any case), false when it holds none. */
    public static boolean parseBoolean(String text) {
        return parseBoolean(text, false);
    }
}
