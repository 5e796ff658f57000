package com.yy.framework.core;

/**
 * Notification ids, handed out by generateNotificationID() in declaration order.
 */
public class NotificationDef {
    /**
     * Starts at 1. This counter is separate from BaseMsgDef's, so a notification id and a message
     * id can share a number.
     */
    private static int sNextId = 1;

    /**
     * Synchronized so holders initializing on different threads never get the same id.
     */
    public static synchronized int generateNotificationID() {
        return sNextId++;
    }

    /**
     * Numbers follow declaration order: this one is 1, the next 2. Inserting or moving a line
     * renumbers everything below it, so never store or hard-code these numbers.
     */
    public static final int N_STARTUP_FINISHED = generateNotificationID();
    public static final int N_STARTUP_FINISHED_AFTER_1_SECONDS = generateNotificationID();
    public static final int N_STARTUP_FINISHED_AFTER_3_SECONDS = generateNotificationID();
    public static final int N_STARTUP_FINISHED_AFTER_5_SECONDS = generateNotificationID();
    public static final int N_STARTUP_FINISHED_AFTER_10_SECONDS = generateNotificationID();
    public static final int WSCLIENT_CONNECT_SUCCESS = generateNotificationID();
    /** extObj: the previous uid (Long), or null when there was none. */
    public static final int N_LOGIN_ACCOUNT_CHANGED = generateNotificationID();
    /** extObj: Boolean, true when the app comes to the foreground. */
    public static final int N_FOREGROUND_CHANGE = generateNotificationID();
    /** The signed-in user signed out. */
    public static final int N_LOGIN_LOGIN_OUT = generateNotificationID();
    /** The signed-in user blocked someone; extObj: their uid (Long). */
    public static final int N_BLACK_UID = generateNotificationID();
    /** A relation of the signed-in user became known or changed; extObj: its RelationInfo. */
    public static final int N_RELATION_INFO_CHANGED = generateNotificationID();
    /** Opens a user's profile; extObj: its ProfileReportBean. */
    public static final int OPEN_USER_NEW_PROFILE = generateNotificationID();
    /** The user signed in. */
    public static final int N_LOGIN_SUCCESS = generateNotificationID();
}
