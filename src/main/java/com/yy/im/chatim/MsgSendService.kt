package com.yy.im.chatim

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.im.IMsgSendService
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.im.ImNotifyConst.ChatNotificationDef
import com.yy.im.protocol.MsgProtocolProxy
import com.yy.im.protocol.MsgRequestResult
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends the signed-in user's one-to-one messages through MsgProtocolProxy. A message with a row is
 * stored as sending (status 2) and shown (IM_ADD_NEW_MSG), then marked sent (0) or failed (1), the
 * change told with notifIdSixteenth on the main thread.
 */
class MsgSendService : IMsgSendService {

    private val listeners = CopyOnWriteArrayList<IMsgSendListener>()

    override fun sendOldIMToDbMsg(param: ImMsgReqParam, bean: ImMessageDBBean?,
                                  callback: IMsgReqCallback<SendImMsgRes>?) {
        bean?.let {
            it.status = STATUS_SENDING
            it.isSendByMe = true
            if (it.clientSendTime <= 0) {
                it.clientSendTime = System.currentTimeMillis()
            }
            addMessageToLocalDb(it)
            postNotification(ChatNotificationDef.IM_ADD_NEW_MSG, it)
        }
        for (listener in listeners) {
            listener.onSendOldMsg(param, bean)
        }
        send(withPeer(param, bean), object : IMsgReqCallback<SendImMsgRes> {
            override fun onSucceed(result: SendImMsgRes) {
                bean?.let {
                    it.status = STATUS_SENT
                    if (result.sendTime > 0) {
                        it.sendTime = result.sendTime
                    }
                    result.serverSeq?.toLongOrNull()?.let { seq -> it.msgId = seq }
                    result.uuid?.let { uuid -> it.uuid = uuid }
                    updateStatus(it)
                }
                callback?.onSucceed(result)
            }

            override fun onFailed(code: Long, reason: String?) {
                MLog.info(TAG, "send failed, code: %d, reason: %s", code, reason)
                bean?.let {
                    it.status = STATUS_FAILED
                    updateStatus(it)
                }
                callback?.onFailed(code, reason)
            }
        })
    }

    override fun sendOldIMHttpMsg(param: ImMsgReqParam, callback: IMsgReqCallback<SendImMsgRes>?) {
        send(param, callback)
    }

    /**
     * The IM SDK tells its listeners of the revoke, the sender's too, so MsgReceiveService marks
     * the stored row (msgType 62).
     */
    override fun revokeMsg(param: ImMsgReqParam, callback: IMsgReqCallback<Any>?) {
        MsgProtocolProxy.INSTANCE.revokeMsg(param, callback)
    }

    override fun addMessageToLocalDb(bean: ImMessageDBBean) {
        box()?.addItem(bean)
    }

    override fun addListener(listener: IMsgSendListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: IMsgSendListener) {
        listeners.remove(listener)
    }

    private fun send(param: ImMsgReqParam, callback: IMsgReqCallback<SendImMsgRes>?) {
        MsgProtocolProxy.INSTANCE.sendMsg(null, param.toUid, param, object : MsgProtocolProxy.SendCallback {
            override fun onSendSuccess(result: MsgRequestResult) {
                callback?.onSucceed(SendImMsgRes(result.sendTime, result.serverSeq, result.uuid))
            }

            override fun onSendFailed(code: Long, reason: String?) {
                callback?.onFailed(code, reason)
            }
        })
    }

    /**
     * The param as sent: one built without sender, receiver or session takes them from the row
     * (the signed-in user, the row's toUserId and sessionId).
     */
    private fun withPeer(param: ImMsgReqParam, bean: ImMessageDBBean?): ImMsgReqParam {
        if (bean == null || (param.fromUid > 0 && param.toUid > 0)) {
            return param
        }
        return ImMsgReqParam.newBuilder()
                .fromUid(if (param.fromUid > 0) param.fromUid else AccountUtil.getUid())
                .toUid(if (param.toUid > 0) param.toUid else bean.toUserId)
                .sessionId(if (param.sessionId.isNullOrEmpty()) bean.sessionId else param.sessionId)
                .msgType(param.msgType)
                .innerType(param.innerType)
                .msg(param.msg)
                .pushTitle(param.pushTitle)
                .pushContent(param.pushContent)
                .pushPayload(param.pushPayload)
                .nopush(param.isNopush)
                .uuid(param.uuid)
                .build()
    }

    private fun updateStatus(bean: ImMessageDBBean) {
        box()?.updateItem(bean, false)
        postNotification(ChatNotificationDef.notifIdSixteenth, bean)
    }

    private fun postNotification(id: Int, bean: ImMessageDBBean) {
        YYTaskExecutor.postToMainThread {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(id, bean))
        }
    }

    private fun box(): MyBox<ImMessageDBBean>? {
        return ServiceManagerProxy.getService(IDBService::class.java)?.boxForCurUser(ImMessageDBBean::class.java)
    }

    companion object {
        private const val TAG = "MsgSendService"
        private const val STATUS_SENT = 0
        private const val STATUS_FAILED = 1
        private const val STATUS_SENDING = 2
    }
}
