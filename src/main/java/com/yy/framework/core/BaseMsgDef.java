package com.yy.framework.core;

/**
 * Message ids. generateID() hands out ids in declaration order, so each holder that extends this
 * class gets its own unique run of values.
 */
public class BaseMsgDef {
    /**
     * Starts at 1, so 0 is never a message id.
     */
    private static int sNextId = 1;

    /**
     * Synchronized so holders initializing on different threads never get the same id. Subclass
     * holders draw from this same counter after these ids, in the order they are first loaded, so
     * their numbers can differ between runs.
     */
    protected static synchronized int generateID() {
        return sNextId++;
    }

    /**
     * Ids follow declaration order: this one is 1, the next 2. Inserting, removing or moving a
     * line renumbers everything below it, so never store, send or hard-code these numbers; refer
     * to them only by name.
     */
    public static final int IM_GET_MSG_HISTROY = generateID();
    public static final int SHOW_BANNED_DIALOG = generateID();
    /** Opens the chat page; data: the Bundle ImPageParams.fromBundle reads ("target_uid"...). */
    public static final int IM_ROOM_SHOW = generateID();
    /** A game invite arrived; obj: its GameMessageModel. */
    public static final int NOTIFY_RECEIVE_PK = generateID();
    /** A game invite was cancelled; obj: its pk id. */
    public static final int NOTIFY_CANCEL_PK = generateID();
    /** Checks the signed-in user's coins for a gold game; obj: a CheckGoinConifg to answer. */
    public static final int MSG_CHECK_SELF_COIN_ENOUGH = generateID();
    /** obj: the game icon notice (JSONObject) with its seq and sendTime. */
    public static final int ON_RECEIVE_GAME_ICON_NOTIFY = generateID();
    /** Shows a floating toast; data: a Bundle holding the NotifyPushToastInfo as "base_toast_info_type". */
    public static final int MSG_SHOW_NOTIFY_TOAST = generateID();
    /** obj: the NotifyPushChannelToastInfo of an official game-to-channel guide. */
    public static final int OFFICIAL_GAME_TO_CHANNEL = generateID();
    /** obj: a Bundle with the invite's roomId, fromUid, roomPwdToken, source and inviteUrl. */
    public static final int VOICE_ROOM_INVITE_TOAST = generateID();
    public static final int MSG_HOME_PROMPT_SHOWN = generateID();
    /** obj: a Bundle describing a BBS notice banner. */
    public static final int MSG_BBS_TYPE = generateID();
    public static final int MSG_USER_LEAVE_IM_ROOM = generateID();
    /** Answered synchronously: Boolean true when the user has bound a Facebook account. */
    public static final int MSG_GET_FACEBOOK_BIND_STATU = generateID();
    /** Answered synchronously: Boolean true when the user has bound a Zalo account. */
    public static final int MSG_ZALO_BIND_ACCOUNT_STATU = generateID();
    /** obj: the MsgData to show in the float window; arg1: its push source. */
    public static final int ADD_FLOAT_WINDOW = generateID();
    /** Closes the chat page. */
    public static final int IM_ROOM_HIDE = generateID();
    public static final int IM_FAST_INPUT_SHOW_FROM_MORE_GAME = generateID();
    /** Entering a voice room: the chat page closes its mic. */
    public static final int ENTER_VOICE_ROOM_CLOSE_IM_MIC = generateID();
    /** Opens the channel notices' page. */
    public static final int OPEN_CHANNEL_NOTICE_PAGE = generateID();
    /** Opens the list of who liked the user; obj: the number of likes (Integer). */
    public static final int OPEN_LIKE_ME_LIST = generateID();
    /** Opens the list of who has seen the user; obj: the visits (List of AccessInfo). */
    public static final int OPEN_WHO_HAS_SEEN_ME_LIST = generateID();
    /** Opens a game's main page; obj: the game id; data: a Bundle (jumpHome, gameSource, extend). */
    public static final int MSG_GAME_JUMP_MAIN_PAGE = generateID();
    /** Stops downloading a game on its own; obj: its GameInfo (or none: every game). */
    public static final int MSG_CLEAR_AUTO_DOWNLOAD_GAMEID = generateID();
    /** Signs a guest in with a real account; data: a Bundle (key_login_type, key_login_source). */
    public static final int MSG_GUEST_LOGIN_WITH_TYPE = generateID();
    /** Opens the settings window; arg1: 1 to open at the chat settings. */
    public static final int SHOW_WINDOW_SETTING = generateID();
    /** Opens the photo viewer; data: "url", or "photo_list" and "index"; "view_dimension". */
    public static final int OPEN_WINDOW_PHOTO = generateID();
    /** Opens the Among Us game's page; data: its extras. */
    public static final int OPEN_AMONG_US_PAGE = generateID();
    /** Opens the game select page; obj: its GameSelectContext; arg1: the source. */
    public static final int OPEN_GAME_SELECT_PAGE = generateID();
    /** Opens the list of the user's visitors. */
    public static final int OPEN_NEW_MY_VISITORS_LIST = generateID();
    /** Closes the list of the user's visitors. */
    public static final int CLOSE_NEW_MY_VISITORS_LIST = generateID();
    /** Goes back to the home page. */
    public static final int GOTO_HOMEPAGE = generateID();
    /** Signs in with another Facebook account and binds it; obj: an IFacebookLoginCallback. */
    public static final int MSG_FACEBOOK_SWITCH_BIND = generateID();
    /** Opens the share list (the channels to invite friends through). */
    public static final int MSG_SHARE_LIST = generateID();
    /** Shares the find-friends invite; arg1: the share channel, arg2: the source, obj: first share of the visit (Boolean). */
    public static final int MSG_SHARE_FIND_FRIEND = generateID();
    /** Opens the channel creation page; obj: its CreateChannelParams, arg1: 1 with animation. */
    public static final int OPEN_CREATE_CHANNEL_PAGE = generateID();
    /** A friend request arrived. */
    public static final int NOTIFY_RECEIVE_FRIEND = generateID();
    /** A recharge result to show as a toast. */
    public static final int MSG_RECHARGE_RESULT_NOTIFY_TOAST = generateID();
    /** A group message to show as a toast. */
    public static final int SHOW_GROUP_TOAST_MSG = generateID();
    /** obj: a Bundle with the channel invite's roomId, fromUid, roomPwdToken, source and content. */
    public static final int CHANNEL_INVITE_TOAST = generateID();
    /** obj: the ChannelToastMsg to show; arg1: where from. */
    public static final int SHOW_CHANNEL_TOAST_MSG = generateID();
    /** obj: the id (String) of a game whose deep-link download finished. */
    public static final int SHOW_DEEPLINK_GAME_TOAST = generateID();
    /** Stops showing toasts for 20 s (arg1 <= 0). */
    public static final int MSG_DISABLE_SHOW_NOTIFY_TOAST = generateID();
    /** Hides the game invite toast on show. */
    public static final int MSG_HIDE_NOTIFY_TOAST = generateID();
    /** obj: a Bundle (uid, title, avatar, roomId, content, gid, channel_toast_from, token) of the followed user's most active room. */
    public static final int MSG_SHOW_FOLLOW_MOST_ACTIVE_ROOM = generateID();
    /** Shows the choose-interest-labels toast. */
    public static final int SHOW_INTEREST_LABEL_NOTIFY_TOAST = generateID();
    /** Asked (sync): Boolean true while a channel's game view must not be covered by toasts. */
    public static final int CHANNEL_NEED_FORBID_TOAST = generateID();
    /** Whether the user takes game invites now (answered with a Boolean; none answers: yes). */
    public static final int MSG_IF_RECEIVE_GAME_INVITE = generateID();
}
