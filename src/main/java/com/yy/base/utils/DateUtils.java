package com.yy.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the app writes and compares them, in the device's time zone. */
public class DateUtils {
    /** The date written in pattern (SimpleDateFormat), e.g. "HH:mm". */
    public static String dateToString(Date date, String pattern) {
        // This uses the device locale, so month and day names follow the device language, unlike
        // the other helpers here.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Whether the time (milliseconds) falls on the same day as today. */
    public static boolean isToday(Calendar today, long time) {
        // Both times are read in today's time zone. Same day means the same year and the same day
        // of year.
        Calendar other = Calendar.getInstance(today.getTimeZone());
        other.setTimeInMillis(time);
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /** The date the text gives in the pattern, or null when it does not parse. */
    public static Date stringtoDate(String text, String pattern) {
        try {
            // SimpleDateFormat is lenient here, so "2020-02-30" parses as 1 March 2020. Null text
            // also gives null.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Today as "yyyy-MM-dd". */
    public static String getNow() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The age of someone born on birthday ("yyyy-MM-dd"), today; 0 when it does not parse. */
    public static int getAge(String birthday) {
        Date date = stringtoDate(birthday, "yyyy-MM-dd");
        if (date == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Example: born 2000-05-10, today 2024-05-09, gives 24 - 1 = 23. A birthday in the future
        // clamps to 0.
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** time (ms) as format writes it. */
    public static String getTimeFromMillisecond(long time, java.text.SimpleDateFormat format) {
        return format.format(new java.util.Date(time));
    }
}
