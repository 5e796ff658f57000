package com.yy.im.messagedefs;

import com.yy.framework.core.BaseMsgDef;
import com.yy.hiyo.im.ImBaseMsgDef;

/**
 * Description:聊天相关消息ID定义
 */
public class ChatMessageDef extends ImBaseMsgDef {

    /**
     * IDs come from generateID() in declaration order during class initialisation, so reordering
     * or inserting fields shifts every later value.
     */
    public final static int msgIdFirst = generateID();
    public final static int msgIdSecond = generateID();
    public final static int msgIdThird = generateID();
    public final static int msgIdFourth = generateID();
    public static final int msgIdFifth = generateID();
    public static final int msgIdSixth = generateID();
    public static final int msgIdSeventh = generateID();
    public static final int msgIdEighth = generateID();
    /**
     * This one reuses the shared framework constant rather than generating a fresh ID, so it stays
     * equal to BaseMsgDef.IM_GET_MSG_HISTROY.
     */
    public static final int msgHistoryId = BaseMsgDef.IM_GET_MSG_HISTROY;
    public static final int msgIdTenth = generateID();
    public static final int msgIdEleventh = generateID();
    public static final int msgIdTwelfth = generateID();
    public static final int msgIdThirteenth = generateID();
    /** Adds a local game invite to the open chat; obj: its Bundle. */
    public static final int IM_SEND_LOCAL_GAME_INVITE = generateID();
    /** Shows the open chat's guide. */
    public static final int IM_SHOW_GUIDE = generateID();
    public static final int IM_FAST_INPUT_SHOW = generateID();
    /** obj: the cancelled invite's pk id. */
    public static final int IM_GAME_INVITE_CANCEL = generateID();
    /** obj: the game id whose version the peer cannot play. */
    public static final int IM_GAME_VERSION_INCOMPATIBLE = generateID();
    /** Saves the session click report's pairs; the same id as msgIdEleventh, which the report controller handles. */
    public static final int reportMsgIdFirst = msgIdEleventh;
    /** Saves the session click report's beans; the same id as msgIdTenth, which the report controller handles. */
    public static final int reportMsgIdSecond = msgIdTenth;
    /**
     * Registered to WhoHasSeenMeController beside OPEN_WHO_HAS_SEEN_ME_LIST: the who-has-seen-me
     * row's time, which the controller answers synchronously.
     */
    public static final int whoHasSeenMeMsgId = GET_WHO_HAS_SEEN_ENTRANCE_TIME;
    /** Asks which uids are friends; obj: a FriendListViewModel.UidRequest. msgIdSecond, which the loader registers for the friend list controller. */
    public static final int REQUEST_UID_STATUS = msgIdSecond;
    /** Answered synchronously with the friends (ObservableList of FriendInfo). msgIdThird, registered likewise. */
    public static final int GET_FRIEND_INFOS = msgIdThird;
    /** Answered synchronously with the friends' uids (ObservableList of Long). msgIdFourth, registered likewise. */
    public static final int GET_FRIEND_UIDS = msgIdFourth;
}
