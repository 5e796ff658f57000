package com.yy.base.featurelog;

import com.yy.base.logger.MLog;

/**
 * Logs of a feature's flow (the tag names the feature), written through MLog.
 */
public class FeatureLog {
    /**
     * level() gives only DEBUG or INFO, so this check passes under both.
     */
    public static boolean isLogLevelBlowInfo() {
        return MLog.isLogLevelBlowInfo();
    }

    public static void i(String tag, String format, Object... args) {
        MLog.info(tag, format, args);
    }

    /**
     * A Throwable given as the last argument also puts its stack trace into the log line.
     */
    public static void e(String tag, String format, Object... args) {
        MLog.error(tag, format, args);
    }
}
