package com.yy.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates written in a pattern. */
public class DateFormatUtils {
    /** The date written in the pattern (e.g. "yyyy-MM-dd"), in the device's time zone. */
    public static String dateToString(Date date, String pattern) {
        // Locale.US keeps digits and month names in ASCII English whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
