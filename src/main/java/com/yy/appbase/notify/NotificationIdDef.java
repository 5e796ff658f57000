/*
 * App-level notification ids, each taken from the framework's generator when the class is
 * initialised. No literal value is written here: every number comes from the generator's calls,
 * made in the order the fields are declared.
 */
package com.yy.appbase.notify;

import com.yy.framework.core.NotificationDef;

/**
 * App-wide notification ids shared between modules, numbered with the framework's notification
 * ids.
 */
public class NotificationIdDef {
    /**
     * Java initialises these static fields top to bottom, so each constant gets the result of the
     * next generator call. Moving or inserting a field changes which result each later constant
     * gets.
     */
    public static final int N_BEFORE_WEB_LOAD = NotificationDef.generateNotificationID();
    /** extObj: the receiver's uid (Long). */
    public static final int SEND_IM_MSG_SUCCESS = NotificationDef.generateNotificationID();
    public static final int EXIT_IM_CHAT_PAGE = NotificationDef.generateNotificationID();
    public static final int CHANNEL_CREATE_SUCCESS = NotificationDef.generateNotificationID();
    public static final int CHANNEL_EXIT_NOTICE_LIST = NotificationDef.generateNotificationID();
    public static final int CHANNEL_NOTICE_FETCH_MSG = NotificationDef.generateNotificationID();
    public static final int CHANNEL_NOTICE_NEW_MSG = NotificationDef.generateNotificationID();
    public static final int BBS_NOTICE_READ_ALL_MSG = NotificationDef.generateNotificationID();
    public static final int BBS_SQUARE_NOTICE_CLEAR = NotificationDef.generateNotificationID();
    public static final int LIKE_ME_NEW_MESSAGE = NotificationDef.generateNotificationID();
    public static final int LIKE_ME_DELETE_MESSAGE = NotificationDef.generateNotificationID();
    public static final int WHO_HAS_SEEN_ME_NEW_MSG = NotificationDef.generateNotificationID();
    public static final int WEMEET_MATCH = NotificationDef.generateNotificationID();
}
