/*
 * Turns a post push into a type 42 chat message whose content is a DigestData built from the
 * payload's post object plus the message JSON's avatar, url and nick. In the background it reports
 * the payload to the ImMsgCallback. In the foreground it instead posts an MSG_BBS_TYPE bundle
 * carrying the post id to the main thread, unless a pending LaunchState flag is set, which it
 * clears. Every exception is logged, and the builder is still returned, possibly without content.
 */
package com.yy.im.parse.item

import android.net.Uri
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
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.compress.LaunchState
import com.yy.im.model.DigestData
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser
import net.ihago.bbs.srv.entity.PostSecType

class PostPushParser(private var callback: ImMsgCallback) : MsgParser() {

    override fun parse(item: MsgData?): MessageBuilder? {
        if (item == null) {
            return null
        }

        val builder = MessageBuilder.newInstance()

        try {
            // Both JSON strings are parsed up front, so a failure here skips every later step and
            // returns an empty builder.
            val pushPayloadJson = JsonParser.obtainJSONObject(item.getPushPayload())
            val jsonMsg = JsonParser.obtainJSONObject(item.getMsg())
            if (pushPayloadJson.has("post")) {
                val postBbsInfo = JsonParser.parseJsonObject(pushPayloadJson.getString("post"), DigestData::class.java)
                // getString throws when a key is missing, which lands in the catch before the
                // builder gets any content.
                postBbsInfo.setAvatar(jsonMsg.getString("avatar"))
                postBbsInfo.setInfo(jsonMsg.getString("url"))
                postBbsInfo.setNick(jsonMsg.getString("nick"))
                postBbsInfo.setContent(item.pushContent)
                postBbsInfo.setPtype(PostSecType.POST_SEC_TYPE_IMAGES.value)
                // ts stays in milliseconds here, unlike the seconds BbsNoticeParser2 writes.
                postBbsInfo.setTs(item.sendTime)
                builder.content(JsonParser.toJson(postBbsInfo))
                    .clientSendTime(item.sendTime)
                    .sendTime(item.sendTime)
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(item.seq))
                    .sessionId(item.sessionId)
                    .msgType(42)
                    .uid(item.fromUid)
            }
            val payloadStr = item.getPushPayload()
            if (!RuntimeContext.sIsForeground) {
                if (!TextUtils.isEmpty(payloadStr)) {
                    val payload = JsonParser.obtainJSONObject(payloadStr)
                    val push_source = payload.optString("push_source")
                    if (payload.has("display_front")) {
                        val displayFront = payload.optBoolean("display_front")
                        callback.onMsgReceived(item, push_source, displayFront)
                    } else {
                        callback.onMsgReceived(item, push_source, false)
                    }
                }
            } else {
                // This message consumes the flag and returns without the in-app notice.
                if (LaunchState.isNotMainAction()) {
                    LaunchState.setNotMainAction(false)
                    return builder
                }
                var param = ""
                val pushPayload = JsonParser.obtainJSONObject(payloadStr)
                // param stays empty unless appjump.url has a postId query value, e.g. a url ending
                // in ?postId=123 gives 123. An opaque URI makes getQueryParameter throw, and the
                // catch below logs it.
                if (pushPayload.has("appjump")) {
                    val appJumpJson = pushPayload.getJSONObject("appjump")
                    if (appJumpJson.has("url")) {
                        val uri = Uri.parse(appJumpJson.getString("url"))
                        param = uri.getQueryParameter("postId") ?: ""
                    }
                }
                // The avatar is read here, so a missing one is caught by this try block rather than
                // failing on the main thread where the bundle is built.
                val avatar = jsonMsg.getString("avatar")
                // The bundle is built and sent on the main thread from values already read above.
                YYTaskExecutor.postToMainThread(Runnable {
                    val msg = Message.obtain()
                    msg.what = BaseMsgDef.MSG_BBS_TYPE
                    val data = Bundle()
                    data.putString("content", item.pushContent)
                    data.putString("avatar", avatar)
                    data.putString("title", item.pushTitle)
                    data.putString("postid", param)
                    data.putInt("jumpType", 1)
                    msg.obj = data
                    MsgDispatcher.getInstance().sendMessage(msg)
                })
            }
        } catch (e: Exception) {
            MLog.error("", e)
        }

        return builder
    }
}
