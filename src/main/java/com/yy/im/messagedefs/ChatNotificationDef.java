package com.yy.im.messagedefs;

import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.ImNotificationBaseDef;

/**
 * Description: Notification消息ID定义
 */
public class ChatNotificationDef extends ImNotificationBaseDef {
    /**
     * Each ID is assigned by generateNotificationID() in the order these fields are declared when
     * the class initialises, so moving a field changes its value and every later one.
     */
    public static final int notifIdFirst = NotificationDef.generateNotificationID();
    public static final int notifIdFifth = NotificationDef.generateNotificationID();
    public static final int notifIdSeventh = NotificationDef.generateNotificationID();
    public static final int notifIdEighth = NotificationDef.generateNotificationID();
    public static final int notifIdNinth = NotificationDef.generateNotificationID();
    public static final int notifIdEleventh = NotificationDef.generateNotificationID();
    public static final int notifIdTwelfth = NotificationDef.generateNotificationID();
    public static final int notifIdThirteenth = NotificationDef.generateNotificationID();
    public static final int notifIdFourteenth = NotificationDef.generateNotificationID();
    public static final int notifIdFifteenth = NotificationDef.generateNotificationID();
    public static final int notifIdSixteenth = NotificationDef.generateNotificationID();
    public static final int notifIdSeventeenth = NotificationDef.generateNotificationID();
    public static final int notifIdEighteenth = NotificationDef.generateNotificationID();
    public static final int notifIdNineteenth = NotificationDef.generateNotificationID();

    /**
     * Any field added or removed anywhere in this list renumbers all fields after it, so senders
     * and receivers must be rebuilt against the same class.
     */
    public static final int notifIdTwentieth = NotificationDef.generateNotificationID();

    /**
     * Gaps in the names do not leave gaps in the values; consecutive declarations still receive
     * consecutive generated IDs from the shared generator.
     */
    public static final int notifIdTwentyFifth = NotificationDef.generateNotificationID();
    public static final int notifIdTwentySixth = NotificationDef.generateNotificationID();
    public static final int notifIdTwentySeventh = NotificationDef.generateNotificationID();
    public static final int notifIdTwentyEighth = NotificationDef.generateNotificationID();
    public static final int notifIdTwentyNinth = NotificationDef.generateNotificationID();
    public static final int notifIdThirtieth = NotificationDef.generateNotificationID();
    public static final int notifIdThirtyFirst = NotificationDef.generateNotificationID();
    public static final int notifIdThirtySecond = NotificationDef.generateNotificationID();
    public static final int notifIdThirtyThird = NotificationDef.generateNotificationID();
    public static final int notifIdThirtyFourth = NotificationDef.generateNotificationID();
    public static final int notifIdThirtyFifth = NotificationDef.generateNotificationID();
    public static final int notifIdThirtySixth = NotificationDef.generateNotificationID();
    public static final int notifIdThirtySeventh = NotificationDef.generateNotificationID();
    public static final int notifIdThirtyEighth = NotificationDef.generateNotificationID();
    public static final int notifIdThirtyNinth = NotificationDef.generateNotificationID();
    public static final int notifIdFortieth = NotificationDef.generateNotificationID();
    public static final int notifIdFortyFirst = NotificationDef.generateNotificationID();
    public static final int notifIdFortySecond = NotificationDef.generateNotificationID();
    public static final int notifIdFortyThird = NotificationDef.generateNotificationID();
    public static final int notifIdFortyFourth = NotificationDef.generateNotificationID();
    /** A stored message changed (as when it is revoked, msgType 62); extObj: its ImMessageDBBean. */
    public static final int IM_MSG_UPDATE = NotificationDef.generateNotificationID();
    /** A stored message was revoked and marked msgType 62; extObj: its ImMessageDBBean. */
    public static final int IM_REVOKE_MESSAGE = NotificationDef.generateNotificationID();
    /** The chat window was hidden; extObj: the peer's uid (Long). */
    public static final int IM_CHAT_WINDOW_HIDDEN = NotificationDef.generateNotificationID();
    /** Rebuilds the open chat's list; extObj: the stored rows (List). */
    public static final int IM_MSG_LIST_REFRESH = NotificationDef.generateNotificationID();
    /** Reloads the open chat's list; extObj: the stored rows (List). */
    public static final int IM_MSG_LIST_RELOAD = NotificationDef.generateNotificationID();
    /** A session was deleted from the list. */
    public static final int IM_SESSION_DELETED = NotificationDef.generateNotificationID();
    /** extObj: the time (s, Long) the who-has-seen-me row was last entered. */
    public static final int IM_UPDATE_WHO_HAS_SEEN_ENTRANCE_TIME = NotificationDef.generateNotificationID();
    /** A page asks to go to a chat; extObj: the chat's page Bundle. */
    public static final int IM_VM_GO_TO_CHAT = NotificationDef.generateNotificationID();
    /** A chat is entered from a push; extObj: the peer's uid. */
    public static final int IM_ENTER_FROM_PUSH = NotificationDef.generateNotificationID();
    /** Suggested friends are being asked for, with none shown yet. */
    public static final int SUGGESTED_FRIENDS_LOADING = NotificationDef.generateNotificationID();
    /** The suggested friends came (or none will come). */
    public static final int SUGGESTED_FRIENDS_LOADED = NotificationDef.generateNotificationID();
    /** Ids the friend list controller is registered for; the first opens the friend list. */
    public static final int FRIEND_LIST_NOTIFY = NotificationDef.generateNotificationID();
    public static final int FRIEND_LIST_NOTIFY_SECOND = NotificationDef.generateNotificationID();
    public static final int FRIEND_LIST_NOTIFY_THIRD = NotificationDef.generateNotificationID();
    /** Opens the friend list: FRIEND_LIST_NOTIFY, which the loader registers for its controller. */
    public static final int OPEN_FRIEND_LIST = FRIEND_LIST_NOTIFY;
}
