package com.yy.im.chatim

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.hiyo.im.IMsgSendService
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.im.protocol.MsgProtocolProxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends the signed-in user's one-to-one messages through MsgProtocolProxy, each through the send
 * adapter of its inner type (ChatAdapterRegistry). A message with a row is stored as sending
 * (status 2) and shown (IM_ADD_NEW_MSG), then marked sent (0) or failed (1), the change told with
 * notifIdSixteenth on the main thread.
 */
class MsgSendService : IMsgSendService {

    private val listeners = CopyOnWriteArrayList<IMsgSendListener>()
    private val model = ImMsgModel()
    /** Each inner type's send adapter (pictures and voice are uploaded before they go). */
    private val registry = ChatAdapterRegistry(model, listeners)

    override fun sendOldIMToDbMsg(param: ImMsgReqParam, bean: ImMessageDBBean?,
                                  callback: IMsgReqCallback<SendImMsgRes>?) {
        // An inner type with no adapter sends nothing and never calls the callback.
        registry.getAdapter(param.innerType)?.sendMsg(withPeer(param, bean), bean, callback)
    }

    override fun sendOldIMHttpMsg(param: ImMsgReqParam, callback: IMsgReqCallback<SendImMsgRes>?) {
        // Goes straight to the wire: no row is stored, no listener is told.
        model.send(param, callback)
    }

    /**
     * The IM SDK tells its listeners of the revoke, the sender's too, so MsgReceiveService marks
     * the stored row (msgType 62).
     */
    override fun revokeMsg(param: ImMsgReqParam, callback: IMsgReqCallback<Any>?) {
        MsgProtocolProxy.INSTANCE.revokeMsg(param, callback)
    }

    /** Stored through the adapter of its msgType (an order message updates its order's row). */
    override fun addMessageToLocalDb(bean: ImMessageDBBean) {
        // A msgType with no adapter is not stored.
        registry.getExtraAdapter(bean.msgType)?.onMsgSaved(bean)
    }

    override fun addListener(listener: IMsgSendListener) {
        // addIfAbsent keeps each listener once. The copy-on-write list lets adapters iterate while
        // listeners come and go.
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: IMsgSendListener) {
        listeners.remove(listener)
    }

    /**
     * The param as sent: one built without sender, receiver or session takes them from the row
     * (the signed-in user, the row's toUserId and sessionId).
     */
    private fun withPeer(param: ImMsgReqParam, bean: ImMessageDBBean?): ImMsgReqParam {
        // Without a row there is nothing to fill from, and a complete param is returned as it is.
        if (bean == null || (param.fromUid > 0 && param.toUid > 0 && !param.sessionId.isNullOrEmpty())) {
            return param
        }
        // E.g. fromUid 0, toUid 42, empty sessionId: sender becomes the signed-in user, 42 is
        // kept, the session comes from the row.
        return param.toBuilder()
                .fromUid(if (param.fromUid > 0) param.fromUid else AccountUtil.getUid())
                .toUid(if (param.toUid > 0) param.toUid else bean.toUserId)
                .sessionId(if (param.sessionId.isNullOrEmpty()) bean.sessionId else param.sessionId)
                .build()
    }
}
