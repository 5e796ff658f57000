/*
 * Shows short or long toasts from a resource id or a text, falling back to the application context
 * and moving the call to the main thread when needed.
 */
package com.yy.base.utils;

import android.content.Context;
import android.widget.Toast;

import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;

public class ToastUtils {
    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        Context c = context != null ? context : RuntimeContext.sApplicationContext;
        if (c != null) {
            showToast(c, c.getString(resId), duration);
        }
    }

    public static void showToast(Context context, String text, int duration) {
        final Context c = context != null ? context : RuntimeContext.sApplicationContext;
        if (c == null || text == null) {
            return;
        }
        // Any duration other than LENGTH_LONG, such as 5000, is treated as LENGTH_SHORT.
        final int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable show = () -> Toast.makeText(c, text, length).show();
        // Toasts are built and shown on the main thread; other callers post the work there
        // instead.
        if (YYTaskExecutor.isMainThread()) {
            show.run();
        } else {
            YYTaskExecutor.postToMainThread(show);
        }
    }
}
