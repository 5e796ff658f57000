package com.yy.hiyo.im;

import com.yy.framework.core.BaseMsgDef;

/**
 * The IM module's message ids.
 */
public class ImBaseMsgDef extends BaseMsgDef {
    /** obj: a Bundle (content, avatar, title, url) for a friends-joined banner. */
    public static final int MSG_PLAT_FRIEND = generateID();
    /** obj: the OfficialAccountBean to show as a game official toast. */
    public static final int MSG_SHOW_GAME_OFFICIAL_TOAST_NOTIFY = generateID();
    /** Opens an official account's window; obj: its AosConfig. */
    public static final int MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW = generateID();
    /** Removes an official account's stored messages; obj: its sub-account id. */
    public static final int MSG_REMOVE_OFFICIAL_ACCOUNT_MSG = generateID();
    /** Opens the friend list. */
    public static final int OPEN_FRIEND_LIST_PAGE = generateID();
    /** Answered synchronously with the time (s, Long) the who-has-seen-me row was last entered. */
    public static final int GET_WHO_HAS_SEEN_ENTRANCE_TIME = generateID();
    /** obj: a push text to add to the open chat ahead of its message. */
    public static final int ADD_PUSH_TXT_ADVANCE = generateID();
    /** Answered synchronously with the chats tab's IChatSessionController. */
    public static final int GET_CHAT_SESSION_PAGE_CONTROLLER = generateID();
    /** Opens the add-friends page. */
    public static final int OPEN_NEW_ADD_FRIENDS_PAGE = generateID();
    /** Opens the list of the users the signed-in user follows. */
    public static final int OPEN_FOLLOW_LIST_WINDOW = generateID();
    /** Opens an official account's window by the account alone; obj: its sub-account id (String). */
    public static final int MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW_WITH_SAID = generateID();
    /** Opens the play-with-friends window. */
    public static final int OPEN_PLAY_WITH_FRIENDS = generateID();
    /**
     * Searches users by nick: data a Bundle ("content", "index", "plimit"), obj the
     * INetRespCallback of ISearchFriendList that gets the answer.
     */
    public static final int SEARCH_FRIEND_WITH_SEARCH_TEXT = generateID();
    /** Opens the add-friends detail page; arg1: its source (1 contacts, 2 Facebook, 3 Zalo). */
    public static final int OPEN_NEW_ADD_FRIENDS_DETAIL = generateID();
    /** Opens the add-friends page as the older entries do. */
    public static final int OPEN_ADD_FRIENDS_PAGE = generateID();
    /** Opens the search-friends window, with its opening animation. */
    public static final int OPEN_SEARCH_FRIEND_PAGE = generateID();
    /** obj: the matched user's uid (Long). */
    public static final int OPEN_MATCH_SUCCESS_TOAST = generateID();
    /** obj: a Bundle (uid, text) of a quiz registration. */
    public static final int QUIZ_REGISTER_SUCCESS_TOAST = generateID();
    /** obj: the FloatNoticeInfo to show; arg1: its priority. */
    public static final int MSG_SHOW_FLOAT_NOTICE = generateID();
    /** obj: the id (String) of the float notice to hide. */
    public static final int MSG_HIDE_FLOAT_NOTICE = generateID();
    /** obj: the FloatNoticeInfo with new data for the float notice of its id. */
    public static final int MSG_UPDATE_FLOAT_NOTICE = generateID();
    /** obj: a Bundle (title, avatar, content, url) of a certification notice. */
    public static final int MSG_HAGO_CERTIFICATION = generateID();
    /** Hides the channel sit-down float layer; obj: its image url. */
    public static final int MSG_CHANNEL_SIT_DOWN_FLOAT_LAYER_HIDE = generateID();
}
