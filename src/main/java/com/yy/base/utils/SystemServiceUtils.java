/*
 * Fetches the system vibrator, returning null instead of throwing when no context is given.
 */
package com.yy.base.utils;

import android.content.Context;
import android.os.Vibrator;

/** The system services, got safely. */
public class SystemServiceUtils {
    public static Vibrator getVibrator(Context context) {
        return context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
