package com.yy.im.chatim

import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.im.ImNotifyConst.ChatNotificationDef
import com.yy.im.protocol.MsgProtocolProxy
import com.yy.im.protocol.MsgRequestResult

/**
 * What the send adapters act on: the signed-in user's message box, the notifications the chat
 * page and the session list follow (on the main thread), and the wire (MsgProtocolProxy).
 */
class ImMsgModel {

    /** Stores bean: a new row, or in place of its stored row (matched by its id). */
    fun saveMessage(bean: ImMessageDBBean) {
        // With no database service, or no box for the current user, nothing is stored.
        val box = box() ?: return
        // An id above 0 means the row is already stored; an id of 0 or less adds a new row.
        if (bean.id > 0) {
            box.updateItem(bean, true)
        } else {
            box.addItem(bean)
        }
    }

    /** A new row to show: IM_ADD_NEW_MSG. */
    fun notifyNewMessage(bean: ImMessageDBBean) {
        postNotification(ChatNotificationDef.IM_ADD_NEW_MSG, bean)
    }

    /** A shown row whose status changed: notifIdSixteenth, and IM_MSG_UPDATE for the open chat page. */
    fun notifyStatusChanged(bean: ImMessageDBBean) {
        // Posted in this order, so the session list hears of the change before the open chat page.
        postNotification(ChatNotificationDef.notifIdSixteenth, bean)
        postNotification(ChatNotificationDef.IM_MSG_UPDATE, bean)
    }

    fun send(param: ImMsgReqParam, callback: IMsgReqCallback<SendImMsgRes>?) {
        MsgProtocolProxy.INSTANCE.sendMsg(null, param.toUid, param, object : MsgProtocolProxy.SendCallback {
            override fun onSendSuccess(result: MsgRequestResult) {
                // The result keeps only the server's send time, seq and uuid.
                callback?.onSucceed(SendImMsgRes(result.sendTime, result.serverSeq, result.uuid))
            }

            override fun onSendFailed(code: Long, reason: String?) {
                callback?.onFailed(code, reason)
            }
        })
    }

    private fun postNotification(id: Int, bean: ImMessageDBBean) {
        // Whichever thread saves, listeners always run on the main thread, after the current task.
        YYTaskExecutor.postToMainThread {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(id, bean))
        }
    }

    private fun box(): MyBox<ImMessageDBBean>? {
        return ServiceManagerProxy.getService(IDBService::class.java)?.boxForCurUser(ImMessageDBBean::class.java)
    }
}
