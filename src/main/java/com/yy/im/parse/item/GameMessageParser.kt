/*
 * Builds a chat MessageBuilder from a game message whose JSON may carry a game array, a txt
 * object, or both. A game array fills the builder as type 59, addressed to the current account. A
 * txt object with non-empty info becomes a ChatMessageData, which SysTextInsertTask hands to the
 * callback 500 ms later on the main thread; info itself is kept in reserve1.
 */
package com.yy.im.parse.item

import com.yy.appbase.account.AccountUtil
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.StringUtils
import com.yy.hiyo.im.ImMsgUtils
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.utils.ImMessageFactory
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser
import org.json.JSONObject

class GameMessageParser(private val callback: ImMsgCallback) : MsgParser() {

    /**
     * A null item yields an empty builder, not null.
     */
    override fun parse(item: MsgData?): MessageBuilder? {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "receive msg:$item")
        }
        val builder = MessageBuilder.newInstance()
        if (item != null) {
            val contentToPayload = ImMsgUtils.parseMsgJson(item.msg)
            val payload = contentToPayload.first as JSONObject
            val jsonSource = contentToPayload.second as JSONObject
            val gameResultMsgJson = payload.optJSONArray("game")
            val sysTextMsgJson = payload.optJSONObject("txt")
            // optInt gives 0 when group is absent.
            val group = payload.optInt("group")
            // Without a game array the builder gets no content or type here.
            if (gameResultMsgJson != null) { //game result
                builder.content(gameResultMsgJson.toString())
                    .clientSendTime(item.sendTime)
                    .sendTime(item.sendTime)
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(item.seq))
                    .sessionId(item.sessionId)
                    .msgType(59)
                    .newUserStrategyType(group)
                    .uid(item.fromUid) //游戏消息可能不是自己的
                    .toUserId(AccountUtil.getUid())
            }

            if (sysTextMsgJson != null) { //sys text msg
                val info = sysTextMsgJson.optString("info")
                if (!FP.empty(info)) {
                    val chatMessage = queryRoomInfo(info, item.fromUid)
                    if (chatMessage != null) {
                        val runnable = SysTextInsertTask(chatMessage, this, builder, item)
                        // The task runs after parse has returned, so reserve1 is already set on
                        // the builder by then.
                        YYTaskExecutor.postToMainThread(runnable, 500)
                        builder.reserve1(info)
                    }
                }
            }
        }

        return builder
    }

    /**
     * Returns null for empty info or a uid of 0 or less, so nothing is scheduled, e.g. uid 0.
     */
    private fun queryRoomInfo(info: String, uid: Long): ChatMessageData? {
        if (FP.empty(info) || uid <= 0) {
            return null
        }
        return ImMessageFactory.createChatMessage(info, uid)
    }

    /**
     * SysTextInsertTask uses this to reach the callback.
     */
    fun getCallback(): ImMsgCallback {
        return callback
    }
}
