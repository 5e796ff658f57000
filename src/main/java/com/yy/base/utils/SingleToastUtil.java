package com.yy.base.utils;

import android.content.Context;
import android.widget.Toast;

/** Shows one toast at a time: a new one replaces the one showing. */
public class SingleToastUtil {
    private static Toast sToast;

    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        if (sToast != null) {
            // Cancelling the one on screen first stops toasts from queueing behind each other.
            sToast.cancel();
        }
        // The application context keeps this static toast from holding on to an activity.
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
