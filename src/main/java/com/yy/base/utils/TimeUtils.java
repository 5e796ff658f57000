package com.yy.base.utils;

import com.yy.im.compress.ServerTimeUtil;

import java.util.concurrent.TimeUnit;

/** Time helpers. */
public class TimeUtils {
    /** Days, for converting durations: TimeUtils.DAYS.toMillis(1). */
    public static final TimeUnit DAYS = TimeUnit.DAYS;

    public static final TimeUnit MINUTES = TimeUnit.MINUTES;

    /** The server's time now (ms), from the last sync with it; 0 or less before any sync. */
    public static long getServiceRealTime() {
        return ServerTimeUtil.getServerTime();
    }
}
