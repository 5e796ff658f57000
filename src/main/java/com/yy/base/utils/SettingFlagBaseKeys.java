package com.yy.base.utils;

/** Switches the app's settings keep. */
public class SettingFlagBaseKeys {
    /** Whether in-app toasts queue by priority (on unless turned off). */
    public static volatile boolean sNotifyToastPriorityEnable = true;

    /**
     * The field is volatile, so a write on one thread is seen by readers on others.
     */
    public static boolean isNotifyToastPriorityEnable() {
        return sNotifyToastPriorityEnable;
    }
}
