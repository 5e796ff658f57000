package com.yy.base.utils;

import com.yy.im.compress.ServerTimeUtil;

import java.util.concurrent.TimeUnit;

/** Time helpers. */
public class TimeUtils {
    /** Days, for converting durations: TimeUtils.DAYS.toMillis(1). */
    public static final TimeUnit DAYS = TimeUnit.DAYS;

    public static final TimeUnit MINUTES = TimeUnit.MINUTES;
    /** Months of 30 days, for converting durations: TimeUtils.MONTHS.toMillis(6). */
    public static final Months MONTHS = new Months();

    /** A unit of 30-day months. */
    public static final class Months {
        private Months() {
        }

        public long toMillis(long months) {
            return TimeUnit.DAYS.toMillis(30 * months);
        }
    }

    /** The server's time now (ms), from the last sync with it; 0 or less before any sync. */
    public static long getServiceRealTime() {
        return ServerTimeUtil.getServerTime();
    }
}
