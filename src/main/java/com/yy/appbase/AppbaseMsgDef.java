package com.yy.appbase;

import com.yy.framework.core.BaseMsgDef;

/**
 * Message ids of the app's base modules, by module.
 */
public class AppbaseMsgDef extends BaseMsgDef {
    /** Opens the recharge window; data: a Bundle (fromType). */
    public static final int SHOW_WINDOW_RECHARGE = generateID();
    /** Opens an official account's message page; data: a Bundle (target_uid). */
    public static final int GOTO_OFFICIAL_MESSAGE_PAGE = generateID();
    /** Opens the home page's channels tab; arg1: the list type; obj: its DeepLinkChannelParam. */
    public static final int TO_HOME_CHANNEL_TAB = generateID();
    /** Opens a web page; data: a Bundle (url, title). */
    public static final int OPEN_WEB_PAGE = generateID();
    /** Opens the choose-interest-labels page; arg1: the source. */
    public static final int OPEN_CHOOSE_INTEREST_LABEL = generateID();

    /** The BBS (posts) module's message ids. */
    public static class BBSMsgDef extends BaseMsgDef {
        /** Opens the posts of a city; data: a Bundle (city, isFromList, source). */
        public static final int OPEN_LOCATION_DETAIL = generateID();
        /** Opens a post; data: a Bundle (bbs_post_detail_postid, bbs_post_detail_from). */
        public static final int OPEN_POST_DETAIL = generateID();
    }

    /** Opens the recharge account's chat page; data: the Bundle's "target_uid" (long). */
    public static final int GOTO_RECHARGE_OFFICIAL_PAGE = generateID();

    /** The channel (room) module's message ids. */

    public static class ChannelMsgDef extends BaseMsgDef {
        /** Enters a room; obj: its EnterParam. */
        public static final int ENTRY_CHANNEL = generateID();
        /** A game official's user enters a channel from a guide toast; arg1: 2; obj: its EnterParam. */
        public static final int OFFICIAL_MSG_GAME_USER_ENTER_CHANNEL = generateID();
    }
}
