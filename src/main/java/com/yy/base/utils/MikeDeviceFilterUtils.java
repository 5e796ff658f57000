package com.yy.base.utils;

/**
 * Devices whose microphone needs a pause between toggles. None is listed in this build, so no tap
 * is held back.
 */
public final class MikeDeviceFilterUtils {
    private MikeDeviceFilterUtils() {
    }

    /**
     * Fixed at false; no device is checked here.
     */
    public static boolean needClickDelay() {
        return false;
    }
}
