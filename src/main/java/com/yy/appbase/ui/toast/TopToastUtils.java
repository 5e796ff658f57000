package com.yy.appbase.ui.toast;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.appbase.R;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;

/**
 * Short notices shown as a toast on a coloured background.
 */
public class TopToastUtils {

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     * @param bgColor  the background colour (ARGB)
     * @param atTop    true to show it at the top of the screen, false at the toast's usual place
     */
    @SuppressWarnings("deprecation")
    public static void showToast(final String text, final int duration, final int bgColor, final boolean atTop) {
        // Uses the application context, so no activity is needed. Nothing is shown while it or
        // text is null.
        final Context context = RuntimeContext.sApplicationContext;
        if (context == null || text == null) {
            return;
        }
        // The views and the Toast are built on the main thread. Off it, the whole build is posted
        // there.
        Runnable show = () -> {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(bgColor);
            // 12dp at the sides and half that above and below. At density 3 that is 36px and 18px.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            Toast toast = new Toast(context);
            toast.setView(view);
            // Any value other than LENGTH_LONG counts as short, e.g. 5 gives a short toast.
            toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (atTop) {
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            toast.show();
        };
        if (YYTaskExecutor.isMainThread()) {
            show.run();
        } else {
            YYTaskExecutor.postToMainThread(show);
        }
    }

    /** A toast on the error colour. */
    public static void showErrorToast(String text, int duration) {
        // The colour is read on the caller's thread. The toast shows at its usual place.
        showToast(text, duration, ResourceUtils.getColor(R.color.error_toast_bg), false);
    }
}
