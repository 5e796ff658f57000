package com.yy.hiyo.im

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.im.GameMessageModel
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.data.MessageBuilder
import ikxd.msg.MsgInnerType
import ikxd.msg.MsgType
import org.json.JSONObject

/**
 * Builds the IM messages the module sends. The answers to a game invite this client cannot play
 * go as the local inner types 1001 (the game is unknown here) and 1002 (its module version does not
 * match), which parse.item.GameInvalidParser and GameVersionIncompatibleParser read on the other
 * side; their payload holds gameName, gameId and pkId.
 */
object ImDataFactory {
    /**
     * Local inner types outside MsgInnerType. The receiving parsers key on these exact numbers, so
     * both sides must change together.
     */
    private const val TYPE_GAME_INVALID = 1001
    private const val TYPE_GAME_INCOMPATIBLE = 1002

    /**
     * Builds only the request; no row is stored for the chat.
     */
    fun sendGameInvalidMsg(toUid: Long, gameId: String?, gameName: String?, pkId: String?): ImMsgReqParam {
        return gameAnswer(toUid, TYPE_GAME_INVALID, gamePayload(gameId, gameName, pkId))
    }

    fun sendGameIncompatibleMsg(toUid: Long, gameId: String?, gameName: String?, pkId: String?, moduleVer: String?): ImMsgReqParam {
        // moduleVer is added as gameVersion; null is sent as an empty string, like the other
        // payload fields.
        return gameAnswer(toUid, TYPE_GAME_INCOMPATIBLE, gamePayload(gameId, gameName, pkId).put("gameVersion", moduleVer ?: ""))
    }

    /**
     * A game invite or its answer to model.toUserId, by model.type: 0 invite (kMsgInnerPK), 1
     * cancel, 2 reject, 3 accept; the payload is the model itself. Null for any other type.
     */
    fun sendPkMsg(model: GameMessageModel): ImMsgReqParam? {
        // Any type outside 0 to 3 returns null before a uid is read or a request is built.
        val innerType = when (model.type) {
            0 -> MsgInnerType.kMsgInnerPK
            1 -> MsgInnerType.kMsgInnerCancelPk
            2 -> MsgInnerType.kMsgInnerRejectPk
            3 -> MsgInnerType.kMsgInnerAcceptPk
            else -> return null
        }
        val me = AccountUtil.getUid()
        // The model goes as JSON text under payload, beside its source; unlike gameAnswer, no
        // nopush flag is set.
        return ImMsgReqParam.newBuilder()
            .fromUid(me)
            .toUid(model.toUserId)
            .sessionId(Utils.getSessionId(me, model.toUserId))
            .msgType(MsgType.kMsgTypeUser.value)
            .innerType(innerType.value)
            .msg(JSONObject().put("source", model.source).put("payload", JsonParser.toJson(model)).toString())
            .build()
    }

    private fun gamePayload(gameId: String?, gameName: String?, pkId: String?): JSONObject {
        // Null fields become empty strings, so the payload always holds all three keys.
        return JSONObject().put("gameId", gameId ?: "").put("gameName", gameName ?: "").put("pkId", pkId ?: "")
    }

    /**
     * The payload is nested as JSON text, not as an object. For example, {"gameId":"g1"} is sent
     * as {"payload":"{\"gameId\":\"g1\"}"}. Only these answers set nopush(true).
     */
    private fun gameAnswer(toUid: Long, innerType: Int, payload: JSONObject): ImMsgReqParam {
        val me = AccountUtil.getUid()
        return ImMsgReqParam.newBuilder()
            .fromUid(me)
            .toUid(toUid)
            .sessionId(Utils.getSessionId(me, toUid))
            .msgType(MsgType.kMsgTypeUser.value)
            .innerType(innerType)
            .msg(JSONObject().put("payload", payload.toString()).toString())
            .nopush(true)
            .build()
    }

    /**
     * A text to toUid: the request and the row the chat shows (sent by me, read). sendParam is
     * the page's extra send setting, none of which this build has.
     */
    fun sendTextMsg(content: String?, toUid: Long, toAvatar: String?, toNick: String?, sendParam: Any?): Pair<ImMsgReqParam, ImMessageDBBean> {
        // Null content is sent and stored as an empty text, nested as {"txt":{"txt":text}}.
        val text = content ?: ""
        val msg = JSONObject().put("txt", JSONObject().put("txt", text)).toString()
        return userMsg(toUid, MsgInnerType.kMsgInnerTxt.value, msg,
            row(toUid, toAvatar, toNick).content(text).contentType(1))
    }

    /**
     * A picture to toUid: a remote one at url, which the row keeps as its content, or the file at
     * localPath, which ImageSendAdapter uploads first (the row's content stays empty until then).
     * The row keeps the local path in reserve2 and the size as "width,height" in reserve1, as
     * received pictures do; the size goes in the payload, where PicMessageHandler reads it.
     */
    fun sendImageMsg(localPath: String?, url: String?, fromLocal: Boolean, uuid: String?, toUid: Long, toAvatar: String?,
                     toNick: String?, width: Int, height: Int, type: Int, imid: String?, emojiType: Int, isGif: Boolean,
                     sendParam: Any?): Pair<ImMsgReqParam, ImMessageDBBean> {
        // Example: 720 by 1280 gives "720,1280", which goes both into the payload and into the
        // row's reserve1.
        val size = "$width,$height"
        // The pic object is put as JSON text while payload goes as an object;
        // ImMsgUtils.parseMsgJson accepts a payload in either form.
        val pic = JSONObject().put("url", url ?: "").put("emoji_type", emojiType)
        val msg = JSONObject().put("pic", pic.toString()).put("payload", JSONObject().put("image_size", size)).toString()
        // imageUrl uses url, or localPath only when url is null; an empty but non-null url wins
        // over localPath.
        val builder = row(toUid, toAvatar, toNick).content(url ?: "").imageUrl(url ?: localPath).reserve1(size).reserve2(localPath)
            .contentType(2)
        return userMsg(toUid, MsgInnerType.kMsgInnerPic.value, msg, builder)
    }

    /** A big interactive emoji (id, with its regex as its text) to toUid. */
    fun sendInteractiveEmojiMsg(id: Int, regex: String, toUid: Long, toAvatar: String?, toNick: String?): Pair<ImMsgReqParam, ImMessageDBBean> {
        // id is sent as text and also stored as the row's content; regex goes only into the
        // request.
        val msg = JSONObject().put("bigemoji", JSONObject().put("id", id.toString()).put("txt", regex)).toString()
        return userMsg(toUid, MsgInnerType.kMsgInnerBigEmoji.value, msg,
            row(toUid, toAvatar, toNick).content(id.toString()).contentType(15).msgType(43))
    }

    /** Tells toUid their post postId was liked: the request and the row the chat shows. */
    fun sendLikePostMsg(toUid: Long, postId: String): Pair<ImMsgReqParam, ImMessageDBBean> {
        // author is toUid, the owner of the liked post.
        val msg = JSONObject().put("post", JSONObject().put("post_id", postId).put("author", toUid)).toString()
        // The row has no avatar or nick, and carries postId in place of content.
        return userMsg(toUid, MsgInnerType.kMsgInnerBBSLike.value, msg,
            row(toUid, null, null).postId(postId).contentType(1).msgType(69))
    }

    private fun row(toUid: Long, toAvatar: String?, toNick: String?): MessageBuilder {
        val me = AccountUtil.getUid()
        // One timestamp serves as both the client and the send time, so the two never differ on a
        // new row.
        val now = System.currentTimeMillis()
        return MessageBuilder.newInstance()
            .uid(me)
            .toUserId(toUid)
            .toUserHeader(toAvatar)
            .toUserName(toNick)
            .sessionId(Utils.getSessionId(me, toUid))
            .clientSendTime(now)
            .sendTime(now)
            .sendByMe(true)
            .read(true)
    }

    /**
     * The request carries the JSON sent over the wire, and the row carries what the chat shows;
     * each call builds a fresh row.
     */
    private fun userMsg(toUid: Long, innerType: Int, msg: String, row: MessageBuilder): Pair<ImMsgReqParam, ImMessageDBBean> {
        val me = AccountUtil.getUid()
        val param = ImMsgReqParam.newBuilder()
            .fromUid(me)
            .toUid(toUid)
            .sessionId(Utils.getSessionId(me, toUid))
            .msgType(MsgType.kMsgTypeUser.value)
            .innerType(innerType)
            .msg(msg)
            .build()
        // This is Kotlin's Pair: first is the request, second the row.
        return Pair(param, row.builder())
    }
}
