/*
 * Holds process-wide state in static fields: public ones that other code writes directly, and
 * private ones read through getters; nothing in this class assigns the private ones after their
 * initializers.
 */
package com.yy.base.env;

import android.content.Context;

public class RuntimeContext {
    public static Context sApplicationContext;
    public static String sPackageName;
    public static String action;
    public static boolean sIsDebuggable;
    /**
     * Volatile, so a flag written on one thread is seen by reads on others.
     */
    public static volatile boolean sIsForeground;
    public static volatile boolean sIsAppStartFinished;
    public static volatile boolean sIsAppStartFinishAfterOneSecond;
    public static volatile boolean sIsAppStartFinishAfterThreeSecond;

    private static boolean sUseOldRoom;
    private static boolean sInGray;
    private static int sTodayOpenTimes;
    private static String sChannelId = "";

    public static boolean useOldRoom() {
        return sUseOldRoom;
    }

    public static boolean isInGray() {
        return sInGray;
    }

    public static int getTodayOpenTimes() {
        return sTodayOpenTimes;
    }

    public static String getChannelId() {
        return sChannelId;
    }
}
