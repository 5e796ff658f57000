package com.yy.im;

import com.yy.framework.core.NotificationDef;

/**
 * The IM module's ids under the names its older files use: the message ids of
 * messagedefs.ChatMessageDef and the notification ids of messagedefs.ChatNotificationDef, with
 * the same values, plus the ids only these files name.
 */
public class ImNotifyConst extends com.yy.im.messagedefs.ChatMessageDef {
    public static final int notifIdImgViolating = NotificationDef.generateNotificationID();
    /** An official-account notice arrived; extObj: its OfficialAccountBean. The same id as notifIdThirtyFourth, which the official-account sessions hear. */
    /** Asks which uids are friends; extObj: a FriendListViewModel.UidRequest. The same id as notifIdThirteenth, which its senders send. */
    public static final int CHECK_FRIEND_RELATION = com.yy.im.messagedefs.ChatNotificationDef.notifIdThirteenth;
    /** Adds a FriendListViewModel.FriendListListener, held weakly; extObj: the listener. */
    public static final int REGISTER_FRIEND_LIST_OBS = NotificationDef.generateNotificationID();
    /** Drops a FriendListViewModel.FriendListListener; extObj: the listener. */
    public static final int UNREGISTER_FRIEND_LIST_OBS = NotificationDef.generateNotificationID();
    /** The user's channel list changed. */
    public static final int CHANNEL_LIST_UPDATED = NotificationDef.generateNotificationID();
    public static final int notifIdOfficialAccountMsg = com.yy.im.messagedefs.ChatNotificationDef.notifIdThirtyFourth;

    public static class ChatMessageDef extends com.yy.im.messagedefs.ChatMessageDef {
        /** Leaves the chats page. */
        public static final int CLOSE_CHAT_SESSION_PAGE = generateID();
        /** Opens the search-friends window without animation: msgIdFirst, which the loader registers for its controller. */
        public static final int OPEN_SEARCH_FRIEND_PAGE_NO_ANIM = msgIdFirst;
    }

    public static class ChatNotificationDef extends com.yy.im.messagedefs.ChatNotificationDef {
        /** The ad row may show: the ad service has an ad for the session list. */
        public static final int IM_AD_SESSION_SHOW = NotificationDef.generateNotificationID();
        /** Checks the ad row against the main list. */
        public static final int IM_AD_SESSION_CHECK = NotificationDef.generateNotificationID();
        /** A push row was deleted. */
        public static final int IM_PUSH_SESSION_DELETED = NotificationDef.generateNotificationID();
        /** A local push message (msgType 47/48) to show as a row; extObj: its ImMessageDBBean. The same id as notifIdThirtyThird, which the local push sends. */
        public static final int IM_RECEIVE_PUSH_MESSAGE = notifIdThirtyThird;
        /** An official-account notice arrived; extObj: its OfficialAccountBean. */
        public static final int IM_RECEIVE_OFFICIAL_ACCOUNT_MESSAGE = notifIdThirtyFourth;
        /** A chat page was closed; extObj: the peer's uid. The same id as notifIdEighth, which the official chat pages send. */
        public static final int IM_EXIT_CHAT_PAGE = notifIdEighth;
        /** The user liked another's profile; extObj: that uid (Long). */
        public static final int IM_LIKE_PROFILE = NotificationDef.generateNotificationID();
        /** The stranger list's unread count changed (ImModuleData.mStrangerSessionUnread). */
        public static final int IM_UPDATE_STRANGER_UNREAD = NotificationDef.generateNotificationID();
        /** The stranger list was looked at: its new unread are no longer new. */
        public static final int IM_CLEAR_STRANGER_SUPER_UNREAD = NotificationDef.generateNotificationID();
        /** The game official accounts' unread count changed (ImModuleData.mGamePublicSessionUnread). */
        public static final int IM_GAME_PUBLIC_UNREAD_CHANGED = NotificationDef.generateNotificationID();
        /** The game official accounts' list was looked at: its new unread are no longer new. */
        public static final int IM_CLEAR_GAME_PUBLIC_SUPER_UNREAD = NotificationDef.generateNotificationID();
        /** The session list is loading its stored sessions: the chats page shows its loading overlay. */
        public static final int SHOW_SESSION_LOADING = NotificationDef.generateNotificationID();
        /** The session list has loaded its stored sessions. */
        public static final int HIDE_SESSION_LOADING = NotificationDef.generateNotificationID();
        /** The stranger list window was attached to the window stack, or detached from it. */
        public static final int STRANGER_WINDOW_ATTACHED = NotificationDef.generateNotificationID();
        public static final int STRANGER_WINDOW_DETACHED = NotificationDef.generateNotificationID();
        /** The game official accounts' list window was attached, or detached. */
        public static final int GAME_PUBLIC_WINDOW_ATTACHED = NotificationDef.generateNotificationID();
        public static final int GAME_PUBLIC_WINDOW_DETACHED = NotificationDef.generateNotificationID();
        /** The official accounts' list window was attached, or detached. */
        public static final int OFFICIAL_ACCOUNT_WINDOW_ATTACHED = NotificationDef.generateNotificationID();
        public static final int OFFICIAL_ACCOUNT_WINDOW_DETACHED = NotificationDef.generateNotificationID();
        /** Adds a friend; extObj: the SearchFriend or SuggestFriendData to follow. */
        public static final int IM_ADD_FRIENDS = NotificationDef.generateNotificationID();
        /** Opens the search-friends window: FRIEND_PAGES_NOTIFY, which the loader registers for its controller. */
        public static final int IM_OPEN_SEARCH_FRIENDS_PAGE = FRIEND_PAGES_NOTIFY;
    }
}
