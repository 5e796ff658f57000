package com.yy.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the app writes and compares them, in the device's time zone. */
public class DateUtils {
    /** Whether the time (milliseconds) falls on the same day as today. */
    public static boolean isToday(Calendar today, long time) {
        Calendar other = Calendar.getInstance(today.getTimeZone());
        other.setTimeInMillis(time);
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /** The date the text gives in the pattern, or null when it does not parse. */
    public static Date stringtoDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Today as "yyyy-MM-dd". */
    public static String getNow() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
