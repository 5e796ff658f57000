/*
 * Writes Android log lines under a tag, with "MLog" used when the tag is null. Each level method
 * formats its message with String.format and passes it to Log.println. Debug lines are dropped
 * unless RuntimeContext.sIsDebuggable is set. A Throwable given as the last argument adds its
 * stack trace to the line.
 */
package com.yy.base.logger;

import android.util.Log;

import com.yy.base.env.RuntimeContext;

import java.util.Arrays;
import java.util.Locale;

public class MLog {
    private static final String DEFAULT_TAG = "MLog";

    private static int level() {
        // Debuggable runs log from DEBUG up and others from INFO up; both values are at most INFO,
        // so isLogLevelBlowInfo holds either way.
        return RuntimeContext.sIsDebuggable ? Log.DEBUG : Log.INFO;
    }

    public static boolean isLogLevelBlowInfo() {
        return level() <= Log.INFO;
    }

    public static boolean isLogLevelAboveDebug() {
        return level() > Log.DEBUG;
    }

    public static void debug(String tag, String format, Object... args) {
        if (!isLogLevelAboveDebug()) {
            log(Log.DEBUG, tag, format, args);
        }
    }

    public static void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag != null ? tag : DEFAULT_TAG, String.valueOf(t), t);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        String safeTag = tag != null ? tag : DEFAULT_TAG;
        String message = format(format, args);
        // The Throwable also takes part in formatting, so the format may still print it with %s.
        Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, safeTag, message);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            try {
                return format + " " + Arrays.toString(args);
            } catch (RuntimeException ignored) {
                return format;
            }
        }
    }
}
