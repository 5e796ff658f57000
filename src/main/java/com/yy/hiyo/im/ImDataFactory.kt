package com.yy.hiyo.im

import com.yy.appbase.account.AccountUtil
import com.yy.hiyo.im.base.ImMsgReqParam
import ikxd.msg.MsgType
import org.json.JSONObject

/**
 * Builds the IM messages the module sends. The answers to a game invite this client cannot play
 * go as the local inner types 1001 (the game is unknown here) and 1002 (its module version does not
 * match), which parse.item.GameInvalidParser and GameVersionIncompatibleParser read on the other
 * side; their payload holds gameName, gameId and pkId.
 */
object ImDataFactory {
    private const val TYPE_GAME_INVALID = 1001
    private const val TYPE_GAME_INCOMPATIBLE = 1002

    fun sendGameInvalidMsg(toUid: Long, gameId: String?, gameName: String?, pkId: String?): ImMsgReqParam {
        return gameAnswer(toUid, TYPE_GAME_INVALID, gamePayload(gameId, gameName, pkId))
    }

    fun sendGameIncompatibleMsg(toUid: Long, gameId: String?, gameName: String?, pkId: String?, moduleVer: String?): ImMsgReqParam {
        return gameAnswer(toUid, TYPE_GAME_INCOMPATIBLE, gamePayload(gameId, gameName, pkId).put("gameVersion", moduleVer ?: ""))
    }

    private fun gamePayload(gameId: String?, gameName: String?, pkId: String?): JSONObject {
        return JSONObject().put("gameId", gameId ?: "").put("gameName", gameName ?: "").put("pkId", pkId ?: "")
    }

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
}
