package com.yy.im;

import com.yy.framework.core.NotificationDef;

/**
 * The IM module's ids under the names its older files use: the message ids of
 * messagedefs.ChatMessageDef and the notification ids of messagedefs.ChatNotificationDef, with
 * the same values, plus the ids only these files name.
 */
public class ImNotifyConst extends com.yy.im.messagedefs.ChatMessageDef {
    public static final int notifIdImgViolating = NotificationDef.generateNotificationID();
    public static final int notifIdOfficialAccountMsg = NotificationDef.generateNotificationID();

    public static class ChatMessageDef extends com.yy.im.messagedefs.ChatMessageDef {
    }

    public static class ChatNotificationDef extends com.yy.im.messagedefs.ChatNotificationDef {
    }
}
