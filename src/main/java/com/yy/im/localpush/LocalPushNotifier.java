/*
 * Turns one notification center id into system notifications. register hooks the single shared
 * instance up to the global center; notify passes on only that id with an ImMessageDBBean payload,
 * and only while the app is in the background; post builds and shows the notification. Each
 * notification carries the push type, link and session id both in its own extras and in the launch
 * intent it opens. It is keyed by the message id, so a message posted twice replaces its earlier
 * notification.
 */
package com.yy.im.localpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;

/**
 * Shows the local push messages (notifIdThirtyThird) as Android notifications while the app is in
 * the background; in the foreground the session list shows them. The notification carries the
 * push type of its link (PushTypeResolver; 5 for a game message) and opens the app.
 */
public class LocalPushNotifier implements INotify {
    private static final String TAG = "LocalPushNotifier";
    static final String CHANNEL_ID = "im_local_push";
    public static final String EXTRA_PUSH_TYPE = "push_type";
    public static final String EXTRA_PUSH_URL = "push_url";
    public static final String EXTRA_SESSION_ID = "session_id";
    private static final LocalPushNotifier sInstance = new LocalPushNotifier();
    private static NotificationCenter sRegisteredWith;

    /** Starts listening, once for the app's notification center. */
    public static synchronized void register() {
        NotificationCenter center = NotificationCenter.getGlobalInstance();
        // Comparing with the center last registered with makes repeated calls harmless, while a
        // new global center gets the listener again.
        if (sRegisteredWith != center) {
            sRegisteredWith = center;
            center.register(ImNotifyConst.ChatNotificationDef.notifIdThirtyThird, sInstance);
        }
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id != ImNotifyConst.ChatNotificationDef.notifIdThirtyThird
                || !(notification.extObj instanceof ImMessageDBBean)) {
            return;
        }
        if (RuntimeContext.sIsForeground) {
            MLog.info(TAG, "in the foreground: no notification");
            return;
        }
        post((ImMessageDBBean) notification.extObj);
    }

    private void post(ImMessageDBBean bean) {
        Context context = RuntimeContext.sApplicationContext;
        if (context == null) {
            return;
        }
        // A game message (47) keeps its game id in reserve1, the others their link.
        String url = bean.getMsgType() == 47 ? null : bean.getReserve1();
        int pushType = bean.getMsgType() == 47 ? 5 : PushTypeResolver.getPushType(url);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification.Builder builder;
        // From API 26 a notification must name a channel; creating a channel that already exists
        // with the same values does nothing, so it is done on every post.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.title_local_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_PUSH_TYPE, pushType);
        extras.putString(EXTRA_PUSH_URL, url);
        extras.putString(EXTRA_SESSION_ID, bean.getSessionId());
        // Without a launch intent the notification still shows, but a tap on it opens nothing.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            open.putExtras(extras);
            // The message id is also the request code, so each message gets its own pending
            // intent; FLAG_UPDATE_CURRENT puts the newest extras into one with the same code.
            builder.setContentIntent(PendingIntent.getActivity(context, (int) bean.getMsgId(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(bean.getReserve2())
                .setContentText(bean.getContent())
                .setAutoCancel(true)
                .addExtras(extras);
        // The tag and the message id together name the notification, so a later post of the same
        // message replaces it instead of adding a second.
        manager.notify(TAG, (int) bean.getMsgId(), builder.build());
        MLog.info(TAG, "posted %s type %d", bean.getSessionId(), pushType);
    }
}
