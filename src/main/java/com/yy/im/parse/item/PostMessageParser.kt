/*
 * Converts a shared-post message into a chat message builder. It returns null when the input, its
 * JSON or its "post" object is missing, so no chat item is produced in those cases.
 */
package com.yy.im.parse.item

import com.yy.base.utils.StringUtils
import com.yy.hiyo.im.ImMsgUtils
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.parse.MsgParser

class PostMessageParser : MsgParser() {
    override fun parse(msg: MsgData?): MessageBuilder? {
        if (msg == null) {
            return null
        }
        val root = ImMsgUtils.parseMsgJson(msg.msg).first
        if (root != null) {
            val post = root.optJSONObject("post")
            if (post != null) {
                // Missing post fields fall back to empty strings and an author uid of 0; they do
                // not reject the message.
                val postId = post.optString("post_id", "")
                val authorUid = post.optLong("author", 0)
                val senderNick = post.optString("sender_nick", "")
                val receiverNick = post.optString("receiver_nick", "")
                val messageBuilder = MessageBuilder.newInstance()
                messageBuilder
                    .clientSendTime(msg.sendTime)
                    .sendTime(msg.sendTime)
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(msg.seq))
                    .sessionId(msg.sessionId)
                    .uid(msg.fromUid)
                    .reserve1(senderNick)
                    .reserve2(receiverNick)
                    .toUserId(authorUid)
                    .postId(postId)
                    .contentType(1)
                    .msgType(69)
                    .builder()
                // parse returns the builder itself, not the value produced by builder().
                return messageBuilder
            }
        }
        return null
    }

}
