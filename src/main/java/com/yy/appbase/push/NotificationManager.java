package com.yy.appbase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.yy.base.logger.MLog;

/**
 * Shows the system notifications of received messages and pushes. Each one goes to the system
 * notification manager under its own id; its extras keep the push payload, the sender, the push
 * source and the push id, which a tap on it hands back.
 */
public enum NotificationManager {
    Instance;

    private static final String TAG = "NotificationManager";
    private static final String CHANNEL_ID = "im_push";
    /** The channel of silent pushes: shown without sound or vibration. */
    private static final String SILENT_CHANNEL_ID = "im_push_silent";
    public static final String EXTRA_PAYLOAD = "push_payload";
    public static final String EXTRA_FROM_UID = "from_uid";
    public static final String EXTRA_SOURCE = "push_source";
    public static final String EXTRA_PUSH_ID = "push_id";
    public static final String EXTRA_AVATAR = "avatar";

    private int mNextId = 1;

    /** A push of a message: content as text, title (or the sender's nick) as title. */
    public void showDefaultPush(Context context, String content, String nick, String title, String payload,
                                long fromUid, String source, String avatar, boolean silent) {
        show(context, TextUtils.isEmpty(title) ? nick : title, content, payload, fromUid, source, 0, avatar, silent);
    }

    /** A notification of a received message or notice, as its push fields give it. */
    public void showNotification(Context context, String source, String content, String title, String avatar,
                                 String payload, long fromUid, long pushId, boolean silent) {
        show(context, title, content, payload, fromUid, source, pushId, avatar, silent);
    }

    private synchronized void show(Context context, String title, String content, String payload, long fromUid,
                                   String source, long pushId, String avatar, boolean silent) {
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))) {
            MLog.info(TAG, "nothing to show, source:%s", source);
            return;
        }
        android.app.NotificationManager manager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelId = silent ? SILENT_CHANNEL_ID : CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "IM", silent
                    ? android.app.NotificationManager.IMPORTANCE_LOW : android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        builder.getExtras().putString(EXTRA_PAYLOAD, payload);
        builder.getExtras().putLong(EXTRA_FROM_UID, fromUid);
        builder.getExtras().putString(EXTRA_SOURCE, source);
        builder.getExtras().putLong(EXTRA_PUSH_ID, pushId);
        builder.getExtras().putString(EXTRA_AVATAR, avatar);
        int id = mNextId++;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtras(builder.getExtras());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        }
        manager.notify(id, builder.build());
        MLog.info(TAG, "show notification %d, source:%s, from:%d", id, source, fromUid);
    }
}
