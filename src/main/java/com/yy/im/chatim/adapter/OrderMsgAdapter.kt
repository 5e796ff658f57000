/*
 * Handles incoming order messages whose state is one of a fixed set. It stores or updates each one
 * in the current user's message box and may post a payment toast. The database step loads all
 * stored messages in a callback and looks for one in the same session with the same order id. If
 * found, it updates that record through setMessageStatus. Otherwise it passes the new message to
 * the base adapter's onOrderMessage and usually to notifyNewMessage. pushPaymentToast does not
 * wait for or depend on the lookup result.
 */
package com.yy.im.chatim.adapter

import android.os.Bundle
import android.os.Message
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.extensions.onUi
import com.yy.appbase.notify.NotifyPushToastInfo
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.utils.FP
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.StringUtils
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.hiyo.im.base.R
import com.yy.im.ImNotifyConst
import com.yy.im.chatim.ImMsgModel

class OrderMsgAdapter(msgModel: ImMsgModel, listeners: MutableList<IMsgSendListener>) : BaseMsgAdapter(msgModel, listeners) {

    override fun onOrderMessage(bean: ImMessageDBBean?) {
        // A null bean is ignored without logging.
        val orderMessage = bean ?: return
        when (orderMessage.orderState) {
            // Any state outside this set is ignored: nothing is stored, notified or toasted.
            1, 10, 11, 12, 2 -> {
                // For example, state 2 with diamondNum 0 is logged and dropped, so it is neither
                // stored nor toasted.
                if (orderMessage.orderState == 2 && orderMessage.diamondNum <= 0) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("AbsSendMsgAdapter", "addMessageToDb success and diamoond = 0, %s", orderMessage)
                    }
                    return
                }

                // 更新数据库中该订单消息的状态，没有则储存该消息
                updateOrderStateInDb(orderMessage.orderId, orderMessage.orderState, orderMessage, orderMessage.uid)
                // Only states 2 and 11 produce a toast; the other states in the set stop after the
                // database step.
                pushPaymentToast(orderMessage.orderId, orderMessage.diamondNum, orderMessage.orderState)
            }
        }
    }

    /**
     * 检查数据库中是否已储存该订单的消息，如果已储存则更新其订单状态，否则储存该消息
     * @param orderId
     * @param state 订单状态
     * @param orderMessage 订单消息
     */
    private fun updateOrderStateInDb(orderId : String?, state : Int, orderMessage: ImMessageDBBean, uid : Long) {
        // If the service manager, DB service or box is missing, the update stops silently with no
        // store and no notification.
        val sm = ServiceManagerProxy.getServiceManager() ?: return
        val db = sm.getService(IDBService::class.java) as IDBService? ?: return
        val imMsgBox = db.boxForCurUser(ImMessageDBBean::class.java) ?: return
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("AbsSendMsgAdapter", "checkRechargeResultOfficeMsg payload = %s, state = %d", orderId, state)
        }
        // Built from the current user's uid and the message's uid, so only records in that
        // conversation can match.
        val sessionId = Utils.getSessionId(AccountUtil.getUid(), uid)
        imMsgBox.getAll {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("AbsSendMsgAdapter", "checkRechargeResultOfficeMsg onLoaded dbList.size: %d", FP.size(it))
            }

            // A null or empty list counts as not found, so the message is stored as new.
            val dbListHasResult = if (!FP.empty(it)) {

                it.firstOrNull { item ->
                    (item != null
                            && orderId != null
                            && StringUtils.equal(item.sessionId, sessionId)
                            // 26: 订单消息类型
                            && item.msgType == 26
                            && orderId == item.orderId)
                }?.let {
                    // A repeated state-2 message for an order already in state 2 counts as found
                    // but changes nothing, so it is not stored twice or re-notified.
                    if (state == 2 && it.orderState == 2) {
                        return@let true
                    }
                    it.orderState = state
                    it.gpOrderId = orderMessage.gpOrderId
                    setMessageStatus(it, 0)
                    return@let true
                } ?: false
            } else {
                false
            }

            // Not found: the base adapter receives the original message rather than an updated
            // record.
            if (!dbListHasResult) {
                super.onOrderMessage(orderMessage)
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("AbsSendMsgAdapter", "dbListHasResult payload = %s, state = %d", orderId, state)
                }
                // A state-10 message is stored but raises no new-message notification.
                if (state != 10) {
                    notifyNewMessage(orderMessage)
                }
            }
        }
    }

    /**
     * The status is set first, then the bean is passed to the base onOrderMessage, then the
     * notification is posted on the UI thread with the bean as payload.
     */
    override fun setMessageStatus(bean: ImMessageDBBean?, i: Int) {
        if (bean == null) return
        bean.status = i
        super.onOrderMessage(bean)

        onUi {
            NotificationCenter.getGlobalInstance()
                .notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.notifIdSixteenth, bean))
        }
    }

    private fun pushPaymentToast(s: String, l: Long, i: Int) {
        if (2 == i || 11 == i) {
            val s2: String
            val s3: String
            if (2 == i) {
                // The amount is formatted as text; l = 50 gives the template filled with "50".
                s2 = String.format(ResourceUtils.getString(R.string.short_tip_push_diamond), l.toString())
                s3 = "12"
            } else {
                // For state 11 the template is filled with the order id instead of an amount.
                s2 = String.format(ResourceUtils.getString(R.string.short_tip_push_recharge_success), s)
                s3 = "11"
            }
            val message = Message.obtain()
            message.what = BaseMsgDef.MSG_SHOW_NOTIFY_TOAST
            val info = NotifyPushToastInfo()
            info.pushType = 1
            info.pushContent = s2
            info.jumpType = 0
            info.extraString1 = s3
            info.extraString2 = s
            val bundle = Bundle()
            // The info object travels under this key in the message bundle for
            // MSG_SHOW_NOTIFY_TOAST.
            bundle.putSerializable("base_toast_info_type", info)
            message.data = bundle
            MsgDispatcher.getInstance().sendMessage(message)
        }
    }
}
