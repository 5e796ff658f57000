/*
 * Reports a message's push payload to the ImMsgCallback only while the app is in the background,
 * and never builds a chat message: parse always returns null.
 */
package com.yy.im.parse.item

import android.text.TextUtils
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser

class OfflinePushParser(private var callback: ImMsgCallback) : MsgParser() {

    override fun parse(item: MsgData?): MessageBuilder? {
        if (item == null) {
            return null
        }
        try {
            if (!RuntimeContext.sIsForeground) {
                val payloadStr = item.getPushPayload()
                if (!TextUtils.isEmpty(payloadStr)) {
                    val payload = JsonParser.obtainJSONObject(payloadStr)
                    val push_source = payload.optString("push_source")
                    // display_front counts as false when the key is absent.
                    if (payload.has("display_front")) {
                        val displayFront = payload.optBoolean("display_front")
                        callback.onMsgReceived(item, push_source, displayFront)
                    } else {
                        callback.onMsgReceived(item, push_source, false)
                    }
                }
            }
        } catch (e: Exception) {
            MLog.error("", e)
        }
        return null
    }
}
