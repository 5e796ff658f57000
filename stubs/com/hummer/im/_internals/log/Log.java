// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals.log;

/**
 * The SDK's log. Lines go to the logger the app sets (levels as android.util.Log: 3 debug,
 * 4 info, 6 error), or to android.util.Log when none is set.
 */
public final class Log {
    public interface Logger {
        void log(int level, String msg);
    }

    private static volatile Logger sLogger;

    private Log() {
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(4, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(6, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        Logger logger = sLogger;
        String line = "[" + tag + "] " + msg;
        if (logger != null) {
            logger.log(level, line);
        } else {
            android.util.Log.println(level, "Hummer", line);
        }
    }
}
