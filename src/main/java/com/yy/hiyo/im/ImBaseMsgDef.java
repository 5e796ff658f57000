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
}
