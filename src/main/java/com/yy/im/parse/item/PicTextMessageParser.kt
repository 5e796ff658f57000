/*
 * Turns a picture-and-text message into a chat message builder and also dispatches a channel toast
 * with the same text, jump channel, game id and source. It reads only the first element of the
 * pair that ImMsgUtils.parseMsgJson returns, and from that only the "pictxt" object plus the root
 * "source".
 */
package com.yy.im.parse.item

import com.yy.appbase.notify.NotifyPushChannelToastInfo
import com.yy.base.utils.StringUtils
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.MsgDispatcher
import com.yy.hiyo.im.ImMsgUtils
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser

class PicTextMessageParser(private val parseCallback: ImMsgCallback) : MsgParser() {
    override fun parse(item: MsgData): MessageBuilder? {
        val data = ImMsgUtils.parseMsgJson(item.msg)
        // json数据
        val root = data.first
        val push = data.second
        // A builder is always returned. If the JSON or its "pictxt" object is missing, it is the
        // bare new instance with nothing set, and no toast is sent.
        var messageBuilder = MessageBuilder.newInstance()
        if (root != null) {
            val pictxt = root.optJSONObject("pictxt")
            // optInt gives 0 when "source" is absent. The same value goes into both the builder
            // and the toast.
            val source = root.optInt("source")
            if (pictxt != null) {
                val content = pictxt.optString("txt")
                val url = pictxt.optString("url")
                val jumpChannelId = pictxt.optString("jump_ch")
                val gameId = pictxt.optString("game_id")
                messageBuilder.content(content)
                    .clientSendTime(item.sendTime)
                    .sendTime(item.sendTime)
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(item.seq))
                    .sessionId(item.sessionId)
                    .contentType(7)
                    .uid(item.fromUid)
                    .source(source)
                    .imageUrl(url)
                    .channelId(jumpChannelId)
                    .gameId(gameId)
                messageBuilder.msgType(49)
                // The dispatch happens inside parse itself. Every message that carries "pictxt"
                // therefore yields one OFFICIAL_GAME_TO_CHANNEL message as well as the returned
                // builder.
                MsgDispatcher.getInstance().sendMessage(
                    BaseMsgDef.OFFICIAL_GAME_TO_CHANNEL,
                    NotifyPushChannelToastInfo("HAGO", content, jumpChannelId, gameId, source)
                )

            }
        }
        return messageBuilder
    }
}
