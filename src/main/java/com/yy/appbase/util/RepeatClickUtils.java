package com.yy.appbase.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Lets one of a quick series of taps through: the first, then none for a while. */
public class RepeatClickUtils {
    private static final Map<String, Long> sLastClick = new HashMap<>();

    /** True when no tap of key went through in the last intervalMs (and counts this one). */
    public static synchronized boolean canRepeatClick(String key, long intervalMs) {
        // elapsedRealtime does not change when the user sets the wall clock, so intervals stay
        // right.
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClick.get(key);
        // Blocked taps do not move the timestamp. For example, with intervalMs 500 and a tap let
        // through at 1000, a tap at 1400 is blocked and one at 1500 passes.
        if (last != null && now - last < intervalMs) {
            return false;
        }
        sLastClick.put(key, now);
        return true;
    }
}
