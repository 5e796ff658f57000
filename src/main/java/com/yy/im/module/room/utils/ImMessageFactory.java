package com.yy.im.module.room.utils;

import android.text.TextUtils;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.post.PostItemVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the messages the client adds to a chat itself. Besides the server's message types, rows
 * made here use the MSG_TYPE_* types below; their text is in content, their data (JSON) in
 * reserve3.
 */
public class ImMessageFactory {
    /** A line of text in the middle of the chat (notices, tips). */
    public static final int MSG_TYPE_TIP = 70;
    /** Stickers offered to greet with (content: their list as JSON). */
    public static final int MSG_TYPE_SAY_HI = 71;
    /** Games the two users both play (reserve3: the list as JSON). */
    public static final int MSG_TYPE_GAME_RECOMMEND = 72;
    /** The users met on WeMeet (reserveInt1: when, as the row's time). */
    public static final int MSG_TYPE_WEMEET = 73;
    /** The post the chat started from (reserve3: the post as JSON, postId). */
    public static final int MSG_TYPE_POST_CARD = 74;
    /** A game invite card (reserve1: game id, reserve3: its JSON). */
    public static final int MSG_TYPE_GAME_INVITE = 19;
    /** A game played together (extra: its pk id as "mPkId"). */
    public static final int MSG_TYPE_GAME_CARD = 55;
    /** The scores of a game played together. */
    public static final int MSG_TYPE_GAME_SCORE = 56;

    /**
     * A text made here in the chat with uid (as game results add), stamped now; it is not sent.
     */
    public static ChatMessageData createChatMessage(String text, long uid) {
        // msgId is the millis, so two rows made in the same millisecond share a msgId.
        long now = System.currentTimeMillis();
        // sendByMe false with read true: the row shows as the peer's and never counts as unread.
        ImMessageDBBean bean = MessageBuilder.newInstance()
                .content(text)
                .clientSendTime(now)
                .sendTime(now)
                .msgId(now)
                .sendByMe(false)
                .read(true)
                .sessionId(Utils.getSessionId(AccountUtil.getUid(), uid))
                .uid(uid)
                .toUserId(AccountUtil.getUid())
                .contentType(1)
                .builder();
        return new ChatMessageData(bean);
    }

    /** The games both users play of game gameId, listed as JSON in gamesJson. */
    public static ChatMessageData createChatMessage(String gameId, long uid, String gamesJson) {
        // The same JSON goes into both content and reserve3.
        ImMessageDBBean bean = local(MSG_TYPE_GAME_RECOMMEND, uid, gamesJson);
        bean.setGameId(gameId);
        bean.setReserve3(gamesJson);
        return new ChatMessageData(bean);
    }

    /** A text shown in the middle of the chat with targetUid, not kept. */
    public static ChatMessageData create(String content, long targetUid) {
        // create, createTipsMessage, createMessage and createTextMessage(String, long) all make
        // the same tip row.
        return new ChatMessageData(local(MSG_TYPE_TIP, targetUid, content));
    }

    public static ChatMessageData createTipsMessage(String content, long uid) {
        return new ChatMessageData(local(MSG_TYPE_TIP, uid, content));
    }

    public static ChatMessageData createMessage(String text, long uid) {
        return new ChatMessageData(local(MSG_TYPE_TIP, uid, text));
    }

    public static ChatMessageData createTextMessage(String text, long uid) {
        return new ChatMessageData(local(MSG_TYPE_TIP, uid, text));
    }

    /** A text of mine to toUserId made here at sendTime, with the status given. */
    public static ChatMessageData createTextMessage(long toUserId, String text, long sendTime, int status) {
        // The sessionId is set only when toUserId > 0.
        ImMessageDBBean bean = mine(toUserId, sendTime);
        bean.setContent(text);
        bean.setContentType(1);
        bean.setStatus(status);
        return new ChatMessageData(bean);
    }

    /** Stickers (their list as JSON in content) offered to greet uid with: a row to uid. */
    public static ChatMessageData createSayHiMessage(long uid, String stickersJson) {
        // local makes uid the peer and toUserId me. They are swapped here so the row runs from me
        // to uid, but sendByMe stays false.
        ImMessageDBBean bean = local(MSG_TYPE_SAY_HI, uid, stickersJson);
        bean.setUid(AccountUtil.getUid());
        bean.setToUserId(uid);
        return new ChatMessageData(bean);
    }

    /** uid met the user nick on WeMeet at time (ms); index: the match's key. */
    public static ImMessageDBBean createWeMeetMessage(long uid, long index, String nick, long time) {
        ImMessageDBBean bean = local(MSG_TYPE_WEMEET, uid, nick);
        bean.setReserve1(String.valueOf(index));
        // A time of 0 or less keeps the row stamped now.
        bean.setSendTime(time > 0 ? time : bean.getSendTime());
        return bean;
    }

    /** uid and the user nick can meet on WeMeet; index: the match's key. */
    public static ImMessageDBBean createUserMessage(long uid, long index, String nick) {
        // Like createWeMeetMessage, but always stamped now.
        ImMessageDBBean bean = local(MSG_TYPE_WEMEET, uid, nick);
        bean.setReserve1(String.valueOf(index));
        return bean;
    }

    /** Games to play with targetUid (their list as JSON). */
    public static ChatMessageData createGameRecommendMessage(String gamesJson, long targetUid) {
        ImMessageDBBean bean = local(MSG_TYPE_GAME_RECOMMEND, targetUid, gamesJson);
        bean.setReserve3(gamesJson);
        return new ChatMessageData(bean);
    }

    /** The post the chat with targetUid started from; null without a post. */
    public static ChatMessageData createPostCardMessage(BasePostInfo post, long targetUid, PostItemVersion version) {
        // Callers must handle the null.
        if (post == null) {
            return null;
        }
        ImMessageDBBean bean = local(MSG_TYPE_POST_CARD, targetUid, "");
        bean.setPostId(post.getPostId());
        bean.setExtObj(post);
        // As in received post messages, the post's author is the row's toUserId (a like goes there).
        bean.setToUserId(post.getCreatorUid() == null ? targetUid : post.getCreatorUid());
        bean.setReserve3(JsonParser.toJson(post));
        // The ordinal is stored, so reordering PostItemVersion changes what saved rows read as. A
        // null version is stored as 0, the first constant.
        bean.setReserveInt1(version == null ? 0 : version.ordinal());
        return new ChatMessageData(bean);
    }

    /** A game of gameInfo played with targetUid (pk pkId), as uid (avatar) saw it end. */
    public static ChatMessageData createGameCardMessage(GameInfo gameInfo, String pkId, long sendTime, String content,
                                                        String extra, long uid, int gameState, String avatar,
                                                        long targetUid) {
        // The game name replaces content only when content is empty and gameInfo is given.
        // Otherwise content is kept as passed, even null.
        ImMessageDBBean bean = local(MSG_TYPE_GAME_CARD, targetUid, TextUtils.isEmpty(content) && gameInfo != null
                ? gameInfo.getGname() : content);
        // uid is overwritten, but the sessionId is still the one built from targetUid.
        bean.setUid(uid);
        bean.setSendTime(sendTime);
        bean.setClientSendTime(sendTime);
        bean.setReserveInt1(gameState);
        bean.setToUserHeader(avatar);
        gameFields(bean, gameInfo);
        // The fields of extra are kept and mPkId is added, e.g. {"a":1} with "p9" gives
        // {"a":1,"mPkId":"p9"}. Extra that can't be parsed is replaced.
        bean.setExtra(put(json(extra), "mPkId", pkId));
        return new ChatMessageData(bean);
    }

    /** The scores (mine, the peer's) of a game of gameInfo played with targetUid. */
    public static ChatMessageData createScoreMessage(GameInfo gameInfo, String pkId, long sendTime, long targetUid,
                                                     String myAvatar, String otherAvatar, int myScore, int otherScore) {
        // E.g. myScore 3 and otherScore 5 give "3 : 5".
        ImMessageDBBean bean = local(MSG_TYPE_GAME_SCORE, targetUid, myScore + " : " + otherScore);
        bean.setSendTime(sendTime);
        bean.setClientSendTime(sendTime);
        bean.setReserve4(myAvatar);
        bean.setReserve5(otherAvatar);
        gameFields(bean, gameInfo);
        // extra holds only mPkId; a null pkId is stored as "".
        bean.setExtra(put(json(null), "mPkId", pkId));
        return new ChatMessageData(bean);
    }

    /** A picture of mine at path (width x height), shown while it uploads; uuid ties the two. */
    public static ChatMessageData createImageData(String path, String uuid, int width, int height) {
        // toUserId 0 leaves the sessionId unset.
        ImMessageDBBean bean = mine(0, System.currentTimeMillis());
        bean.setContentType(2);
        bean.setContent("");
        bean.setReserve2(path);
        bean.setUuid(uuid);
        // E.g. 720 and 1280 give "720:1280". A size of 0 or -1 (a failed bounds decode) leaves
        // reserve1 unset.
        if (width > 0 && height > 0) {
            bean.setReserve1(width + ":" + height);
        }
        bean.setStatus(2);
        return new ChatMessageData(bean);
    }

    /** My invite of toUserName (toUserId) to the game gameName (gameId), from pkIdSource. */
    public static ChatMessageData createGameInviteMessage(String toUserName, long toUserId, String gameName,
                                                          String gameId, long sendTime, int pkIdSource) {
        ImMessageDBBean bean = mine(toUserId, sendTime);
        bean.setMsgType(MSG_TYPE_GAME_INVITE);
        bean.setContent(gameName);
        bean.setToUserName(toUserName);
        // The game id is kept three ways: reserve1, gameId and reserve3 as {"gameId": ...}.
        bean.setReserve1(gameId);
        bean.setGameId(gameId);
        bean.setSource(pkIdSource);
        bean.setReserve3(put(json(null), "gameId", gameId));
        return new ChatMessageData(bean);
    }

    private static void gameFields(ImMessageDBBean bean, GameInfo gameInfo) {
        // A null gameInfo leaves the game id, reserve1 and reserve2 unset.
        if (gameInfo != null) {
            bean.setGameId(gameInfo.getGid());
            bean.setReserve1(gameInfo.getGid());
            bean.setReserve2(gameInfo.getIconUrl());
        }
    }

    /** A row of the chat with uid made here now, read, not sent. */
    private static ImMessageDBBean local(int msgType, long uid, String content) {
        // The uid is the peer and toUserId is me. sendByMe is never set, so the row reads as the
        // peer's.
        long now = System.currentTimeMillis();
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setMsgType(msgType);
        bean.setContent(content);
        bean.setSendTime(now);
        bean.setClientSendTime(now);
        // As in createChatMessage, rows made in the same millisecond share a msgId.
        bean.setMsgId(now);
        bean.setRead(true);
        bean.setUid(uid);
        bean.setToUserId(AccountUtil.getUid());
        bean.setSessionId(Utils.getSessionId(AccountUtil.getUid(), uid));
        return bean;
    }

    /** A row of mine to toUserId (0 while not known) at sendTime. */
    private static ImMessageDBBean mine(long toUserId, long sendTime) {
        ImMessageDBBean bean = new ImMessageDBBean();
        bean.setUid(AccountUtil.getUid());
        bean.setToUserId(toUserId);
        bean.setSendByMe(true);
        bean.setRead(true);
        bean.setSendTime(sendTime);
        bean.setClientSendTime(sendTime);
        // A toUserId of 0 or less leaves the sessionId unset.
        if (toUserId > 0) {
            bean.setSessionId(Utils.getSessionId(AccountUtil.getUid(), toUserId));
        }
        return bean;
    }

    /** json's text with key set to value ("" for null). */
    private static String put(JSONObject json, String key, String value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
        }
        // If put fails, the JSON is returned without the key.
        return json.toString();
    }

    /**
     * Null, empty or unparsable text gives a new empty object, never null.
     */
    private static JSONObject json(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return JsonParser.obtainJSONObject(text);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }
}
