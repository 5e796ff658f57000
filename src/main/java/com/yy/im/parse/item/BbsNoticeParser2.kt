/*
 * Turns a bulletin-board notice into a type 42 chat MessageBuilder whose content is the message's
 * notify object, stamped with sequence and send time. It also reports any push payload to the
 * ImMsgCallback. In the foreground, when a push title and content are present, it posts an
 * MSG_BBS_TYPE bundle to the main thread for an in-app notice. A pending LaunchState flag is
 * consumed by the first parse that sees it, which skips that notice.
 */
package com.yy.im.parse.item

import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.StringUtils
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.MsgDispatcher
import com.yy.hiyo.im.ImMsgUtils
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.compress.LaunchState
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser
import org.json.JSONException
import org.json.JSONObject

class BbsNoticeParser2(ctrlCallback: ImMsgCallback) : MsgParser() {

    private val callback = ctrlCallback

    override fun parse(item: MsgData): MessageBuilder? {
        val contentToPayload = ImMsgUtils.parseMsgJson(item.msg)
        // The first element of parseMsgJson's result must be a JSONObject, or the cast throws out
        // of parse uncaught.
        val notify = (contentToPayload.first as JSONObject).optJSONObject("notify")
        if (notify == null) {
            MLog.error(parserName, "format is incorrect, notify is null. contentToPayload: $contentToPayload")
            return null
        }
        // Both fields are written before notify is serialised into the content, so they travel
        // with it; ts is in whole seconds, e.g. sendTime 12_345 ms gives 12.
        notify.put("postid", item.seq)
        notify.put("ts", item.sendTime / 1000)

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "msg $contentToPayload")
        }

        val builder = MessageBuilder.newInstance()
            .content(notify.toString())
            .clientSendTime(item.sendTime)
            .sendTime(item.sendTime)
            .sendByMe(false)
            .msgId(item.seq.toLong())
            .sessionId(item.sessionId)
            .msgType(42)
            .uid(item.fromUid)

        val payloadStr = item.pushPayload

        // Unlike OfflinePushParser, the callback fires whatever the foreground state.
        // display_front counts as false when absent. A malformed payload is only logged, and the
        // builder is still returned.
        try {
            if (!TextUtils.isEmpty(payloadStr)) {
                val payload = JsonParser.obtainJSONObject(payloadStr)
                val pushSource = payload.optString("push_source")
                if (payload.has("display_front")) {
                    val displayFront = payload.optBoolean("display_front")
                    callback.onMsgReceived(item, pushSource, displayFront)
                } else {
                    callback.onMsgReceived(item, pushSource, false)
                }
            }
        } catch (e: JSONException) {
            MLog.error(parserName, "MsgInnerBbsNotice error:%s", payloadStr)
            MLog.error(parserName, e)
        }

        // Clearing the flag means only this one message skips the in-app notice below.
        if (LaunchState.isNotMainAction()) {
            LaunchState.setNotMainAction(false)
            return builder
        }

        if (RuntimeContext.sIsForeground && StringUtils.isNotEmpty(item.pushContent) && StringUtils.isNotEmpty(item.pushTitle)) {
            var msg: Message? = null
            try {
                val data = Bundle()
                // A missing or non-integer id lands in the catch below and leaves msg null.
                data.putInt("id", notify.getInt("id"))
                data.putString("content", item.pushContent)
                data.putString("avatar", item.avatar)
                data.putString("title", item.pushTitle)
                data.putInt("bbsType", 1)
                // sex and uid are optional: a missing users array or an empty one just leaves them
                // out. A missing key inside the first user throws from onSuccess, which is outside
                // runCatching, and ends in the catch below.
                runCatching { notify.getJSONArray("users").getJSONObject(0) }
                    .fold(onSuccess = {
                        data.putInt("sex", it.getInt("sex"))
                        data.putLong("uid", it.getLong("uid"))
                    }, onFailure = { })
                msg = Message.obtain()
                msg.what = BaseMsgDef.MSG_BBS_TYPE
                msg.obj = data
            } catch (e: JSONException) {
                MLog.error("", e)
                msg = null
            }

            // A val snapshot, so the Runnable captures the final value of msg.
            val msgLocal = msg
            YYTaskExecutor.postToMainThread(Runnable {
                MsgDispatcher.getInstance().sendMessage(msgLocal)
            })
        }

        return builder
    }
}
