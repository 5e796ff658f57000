package com.yy.base.utils;

import com.yy.im.compress.ServerTimeUtil;

/** Time helpers. */
public class TimeUtils {
    /** The server's time now (ms), from the last sync with it; 0 or less before any sync. */
    public static long getServiceRealTime() {
        return ServerTimeUtil.getServerTime();
    }
}
