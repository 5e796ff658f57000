/*
 * A Runnable that GameMessageParser posts 500 ms after parsing. When run, it passes the prepared
 * ChatMessageData's message to that parser's callback through onDbMsg.
 */
package com.yy.im.parse.item

import com.yy.base.logger.MLog
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.model.ChatMessageData

internal class SysTextInsertTask(private val info: ChatMessageData, private val parser: GameMessageParser, private val builder: MessageBuilder, private val data: MsgData) :
    Runnable {
    override fun run() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parser.parserName, "insert Local sys text")
        }
        parser.getCallback().onDbMsg(info.message)
    }

}
