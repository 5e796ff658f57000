/*
 * Broadcasts IM_GAME_RESULT_SAY_HELLO on the global NotificationCenter with the sender's uid, or 0
 * for a null item. It returns null, so no chat message is built.
 */
package com.yy.im.parse.item

import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.parse.MsgParser

class SayHelloParser : MsgParser() {

    override fun parse(item: MsgData?): MessageBuilder? {
        NotificationCenter.getGlobalInstance().notify(
            Notification.obtain(
                ChatNotificationDef.IM_GAME_RESULT_SAY_HELLO,
                item?.fromUid ?: 0L
            )
        )
        return null
    }
}
