/*
 * Control runs from sendMsg to the uploader and then to sendUploaded, which rebuilds the request
 * around the uploaded URL and hands it to the base adapter's send. The row is stored, shown and
 * told to the listeners before the upload starts. Every later status change saves the same row
 * object again, so anything set on it before then, such as reserve2, is stored with it.
 */
package com.yy.im.chatim.adapter

import com.yy.appbase.data.ImMessageDBBean
import com.yy.base.logger.MLog
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.hiyo.im.base.ImImageUploader
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.MsgContentCreator
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.im.chatim.ImMsgModel
import org.json.JSONException
import java.io.File

/**
 * Sends voice messages. A recording still on this device (the row's content is its file) is
 * uploaded first and goes out with the uploaded URL; the row keeps the local file, which plays
 * here, and keeps the URL in reserve2. Otherwise the base adapter sends it as is.
 */
class VoiceMsgAdapter(msgModel: ImMsgModel, listeners: List<IMsgSendListener>) : BaseMsgAdapter(msgModel, listeners) {

    override fun sendMsg(param: ImMsgReqParam?, bean: ImMessageDBBean?, callback: IMsgReqCallback<SendImMsgRes>?) {
        val path = bean?.content
        // With no param, no row, or a content that is not an existing file, the base adapter
        // stores and sends the content as given, with no upload.
        if (param == null || bean == null || path.isNullOrEmpty() || !File(path).isFile) {
            super.sendMsg(param, bean, callback)
            return
        }
        // These are the same steps, in the same order, as the base sendMsg, taken before the
        // upload so the row shows as sending (status 2) while it runs.
        onMsgSaved(bean)
        prepareMsg(bean)
        for (listener in listeners) {
            listener.onSendOldMsg(param, bean)
        }
        ImImageUploader().uploader(path, object : ImImageUploader.IImageUpload {
            override fun onImageReady(path: String, width: Int, height: Int) {
            }

            override fun onImageUploadSuccess(path: String, url: String) {
                // This is set before send, so the status save on success or failure stores the URL
                // with the row.
                bean.reserve2 = url
                sendUploaded(param, bean, url, callback)
            }

            override fun onUploadFail(path: String, errorCode: Int, exception: Exception) {
                MLog.info(TAG, "voice upload failed, code: %d, %s", errorCode, exception.toString())
                // Nothing goes to the wire. The row is stored as failed (1), and the callback gets
                // the uploader's error code widened to Long.
                setMessageStatus(bean, STATUS_FAILED)
                callback?.onFailed(errorCode.toLong(), exception.toString())
            }
        }, 0, 0)
    }

    /** The param as sent, its voice content now naming the uploaded url. */
    private fun sendUploaded(param: ImMsgReqParam, bean: ImMessageDBBean, url: String,
                             callback: IMsgReqCallback<SendImMsgRes>?) {
        // This is the fallback duration: reserve1 read as a number, or 0 when it is missing or not
        // numeric. For example, reserve1 "12" gives 12 unless the JSON's voice.duration replaces
        // it.
        var duration = bean.reserve1?.toLongOrNull() ?: 0L
        var sessionId = param.sessionId ?: bean.sessionId
        try {
            val json = JsonParser.obtainJSONObject(param.msg)
            json.optJSONObject("voice")?.let { duration = it.optLong("duration", duration) }
            // optString returns the fallback when payload has no session_id, so sessionId keeps
            // the param's or the row's value.
            sessionId = json.optJSONObject("payload")?.optString("session_id", sessionId) ?: sessionId
        } catch (e: JSONException) {
            MLog.error(TAG, "voice content not json: %s", param.msg)
        }
        // Every field but msg is copied from param; only the content changes to name the uploaded
        // URL.
        val sent = ImMsgReqParam.newBuilder()
                .fromUid(param.fromUid)
                .toUid(param.toUid)
                .sessionId(param.sessionId)
                .msgType(param.msgType)
                .innerType(param.innerType)
                .msg(MsgContentCreator.Instance.initVoiceImMsgContent(url, duration, sessionId))
                .pushTitle(param.pushTitle)
                .pushContent(param.pushContent)
                .pushPayload(param.pushPayload)
                .nopush(param.isNopush)
                .build()
        // The base send marks the row sent (with the server's time, seq and uuid) or failed.
        send(sent, bean, callback)
    }

    companion object {
        private const val TAG = "VoiceMsgAdapter"
    }
}
