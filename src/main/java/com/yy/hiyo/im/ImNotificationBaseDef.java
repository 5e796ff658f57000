package com.yy.hiyo.im;

import com.yy.framework.core.NotificationDef;

/**
 * The IM module's notification ids.
 */
public class ImNotificationBaseDef {
    /** A message bean, or a list of them, just received; extObj holds it. */
    public static final int IM_RECEIVE_SINGLE_MESSAGE = NotificationDef.generateNotificationID();
    /** A message of one's own added to a chat; extObj holds it. */
    public static final int IM_ADD_NEW_MSG = NotificationDef.generateNotificationID();
    /**
     * These ids are results of a method call, not compile-time constants, so they cannot label
     * switch cases; compare them with ==.
     */
    public static final int IM_GAME_RESULT_SAY_HELLO = NotificationDef.generateNotificationID();
    /** Ignores a session's unread messages; extObj: its session id. */
    public static final int IM_IGNORE_SINGLE_SESSION_UNREAD = NotificationDef.generateNotificationID();
    /** A chat page was opened; extObj: the peer's uid (Long). */
    public static final int IM_ENTER_CHAT_PAGE = NotificationDef.generateNotificationID();
    /** Opens the search-friends window without animation; extObj: the search type (1 online, 0 among friends). */
    public static final int IM_POP_SEARCH_FRIENDS_PAGE = NotificationDef.generateNotificationID();
}
