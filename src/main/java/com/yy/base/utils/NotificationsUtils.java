package com.yy.base.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/** Whether the app may post notifications, and the way to the system page that allows it. */
public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        // This reads the app-wide switch, not any single channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the system's notification settings of this app. */
    public static void openNotificationSetting(Context context) {
        // ACTION_APP_NOTIFICATION_SETTINGS exists from API 26. NEW_TASK lets a non-activity
        // context, such as the application, start it.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
