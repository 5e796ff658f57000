package com.yy.im.chatim.adapter

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.base.logger.MLog
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.im.base.data.INewImData
import com.yy.im.chatim.ImMsgModel
import com.yy.im.chatim.callback.ExtraMsgAdapter
import com.yy.im.chatim.callback.MsgAdapterBase
import ikxd.msg.IM

/**
 * Sends one kind of message. A message with a row is stored (onMsgSaved), shown as sending
 * (prepareMsg, status 2), told to the send listeners and sent; its row is then marked sent (0,
 * with the server's time, seq and uuid) or failed (1). Subclasses change a step for their kind.
 */
open class BaseMsgAdapter(protected val msgModel: ImMsgModel, protected val listeners: List<IMsgSendListener>)
    : MsgAdapterBase, ExtraMsgAdapter {

    override fun sendMsg(param: ImMsgReqParam?, bean: ImMessageDBBean?, callback: IMsgReqCallback<SendImMsgRes>?) {
        // A null param stores nothing, tells no listener and never calls the callback.
        if (param == null) {
            MLog.error(TAG, "sendMsg param null")
            return
        }
        // Stored before prepareMsg sets status 2 in memory. The stored row keeps its earlier
        // status until setMessageStatus saves 0 or 1.
        bean?.let {
            onMsgSaved(it)
            prepareMsg(it)
        }
        // Listeners hear of the message before it is sent, while the row shows sending.
        for (listener in listeners) {
            listener.onSendOldMsg(param, bean)
        }
        send(param, bean, callback)
    }

    override fun sendMsgParam(param: ImMsgReqParam, callback: IMsgReqCallback<SendImMsgRes>?) {
        sendMsg(param, null, callback)
    }

    /**
     * A typed message carries no request of its own here: its row is stored and the listeners
     * told, and the callback gets a failure.
     */
    override fun sendNewImData(data: INewImData, callback: IMsgReqCallback<SendImMsgRes>?) {
        (data as? IIMdata)?.messageDBBean?.let { onMsgSaved(it) }
        for (listener in listeners) {
            listener.onSendMsg(data)
        }
        // Always fails, with code -1.
        callback?.onFailed(-1, "no request for $data")
    }

    /**
     * Stores the row; an order message (msgType 26) goes through onOrderMessage.
     */
    override fun onMsgSaved(data: ImMessageDBBean?) {
        val bean = data ?: return
        // Order rows go through onOrderMessage so subclasses can store them their own way.
        if (bean.msgType == MSG_TYPE_ORDER) {
            onOrderMessage(bean)
        } else {
            msgModel.saveMessage(bean)
        }
    }

    /** Stores the order message's row as it is. */
    open fun onOrderMessage(bean: ImMessageDBBean?) {
        bean?.let { msgModel.saveMessage(it) }
    }

    /** Marks the row as mine and sending, and shows it. */
    open fun prepareMsg(bean: ImMessageDBBean?) {
        val msg = bean ?: return
        msg.status = STATUS_SENDING
        msg.isSendByMe = true
        // A row that already has a client time keeps it.
        if (msg.clientSendTime <= 0) {
            msg.clientSendTime = System.currentTimeMillis()
        }
        notifyNewMessage(msg)
    }

    open fun notifyNewMessage(bean: ImMessageDBBean?) {
        bean?.let { msgModel.notifyNewMessage(it) }
    }

    /** Stores the row with its new status and tells the chat. */
    open fun setMessageStatus(bean: ImMessageDBBean?, i: Int) {
        val msg = bean ?: return
        // i is one of STATUS_SENT, STATUS_FAILED or STATUS_SENDING. The row is saved before the
        // chat is told.
        msg.status = i
        msgModel.saveMessage(msg)
        msgModel.notifyStatusChanged(msg)
    }

    /** Sends a request already built (MsgProtocolHelper.initMsgReq) to toUid, for bean's row. */
    fun sendImMsg(req: IM, toUid: Long, bean: ImMessageDBBean?) {
        val sendReq = req.send_msg_req
        // A request without send_msg_req marks the row failed at once and sends nothing.
        if (sendReq == null) {
            MLog.error(TAG, "sendImMsg no send_msg_req")
            setMessageStatus(bean, STATUS_FAILED)
            return
        }
        val param = ImMsgReqParam.newBuilder()
                .fromUid(AccountUtil.getUid())
                .toUid(toUid)
                .sessionId(sendReq.session_id)
                .msgType(sendReq.msg_type?.toInt() ?: 0)
                .innerType(sendReq.msg_innertype?.toInt() ?: 0)
                .msg(sendReq.msg)
                .pushTitle(sendReq.push_title)
                .pushContent(sendReq.push_content)
                .pushPayload(sendReq.push_payload)
                .nopush(sendReq.nopush ?: false)
                .build()
        // No caller callback: the result only reaches the row.
        send(param, bean, null)
    }

    protected fun send(param: ImMsgReqParam, bean: ImMessageDBBean?, callback: IMsgReqCallback<SendImMsgRes>?) {
        msgModel.send(param, object : IMsgReqCallback<SendImMsgRes> {
            override fun onSucceed(result: SendImMsgRes) {
                bean?.let {
                    // The server time is taken only when positive.
                    if (result.sendTime > 0) {
                        it.sendTime = result.sendTime
                    }
                    // A numeric seq such as "123" becomes msgId 123; one that is not a number
                    // leaves msgId as it was.
                    result.serverSeq?.toLongOrNull()?.let { seq -> it.msgId = seq }
                    result.uuid?.let { uuid -> it.uuid = uuid }
                    // The row is marked sent before the caller's callback runs.
                    setMessageStatus(it, STATUS_SENT)
                }
                callback?.onSucceed(result)
            }

            override fun onFailed(code: Long, reason: String?) {
                MLog.info(TAG, "send failed, code: %d, reason: %s", code, reason)
                // A null row is skipped by setMessageStatus; the caller is still told of the
                // failure.
                setMessageStatus(bean, STATUS_FAILED)
                callback?.onFailed(code, reason)
            }
        })
    }

    companion object {
        private const val TAG = "AbsSendMsgAdapter"
        const val STATUS_SENT = 0
        const val STATUS_FAILED = 1
        const val STATUS_SENDING = 2
        private const val MSG_TYPE_ORDER = 26
    }
}
