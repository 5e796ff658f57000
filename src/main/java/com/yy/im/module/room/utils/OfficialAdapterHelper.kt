/*
 * Registers four binders for ChatMessageData on a MultiTypeAdapter, and the linker picks one for
 * each row through rowOf. bind also sets the context's eventHandler as ChatBaseHolder's callback,
 * so rows report their events there.
 */
package com.yy.im.module.room.utils

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.im.chatim.OfficialContext
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.holder.ChatBaseHolder
import com.yy.im.module.room.holder.ChatTipHolder
import com.yy.im.module.room.holder.RechargeResultHolder
import com.yy.im.module.room.holder.TxtPicReceivedHolder
import com.yy.im.module.room.holder.TxtPicSendHolder
import me.drakeet.multitype.MultiTypeAdapter

/**
 * The rows of an official account's chat page (texts and pictures either way, notices, order
 * results), their events going to the page context's handler.
 */
class OfficialAdapterHelper {

    fun bind(adapter: MultiTypeAdapter, context: OfficialContext) {
        ChatBaseHolder.setEventCallback(context, context.eventHandler)
        adapter.register(ChatMessageData::class.java).to(
            TxtPicSendHolder.createBinder(context),
            TxtPicReceivedHolder.createBinder(context),
            ChatTipHolder.createBinder(context),
            RechargeResultHolder.createBinder(context)
        ).withLinker { _, data -> rowOf(data.message) }
    }

    /**
     * The returned index selects a binder by its position in the to(...) call, so SEND..RECHARGE
     * must keep the order of that list.
     */
    private fun rowOf(bean: ImMessageDBBean?): Int {
        if (bean == null) return TIP
        // The checks run in order: an order row (26) wins, then revoked and tip rows, then rows
        // that are mine. Example: a tip row with isSendByMe true still gets TIP, and a null bean
        // also gets TIP.
        return when {
            bean.msgType == MSG_TYPE_ORDER -> RECHARGE
            bean.msgType == ChatTipHolder.MSG_TYPE_REVOKED || bean.msgType == ImMessageFactory.MSG_TYPE_TIP -> TIP
            bean.isSendByMe || bean.uid == AccountUtil.getUid() -> SEND
            else -> RECEIVED
        }
    }

    companion object {
        private const val SEND = 0
        private const val RECEIVED = 1
        private const val TIP = 2
        private const val RECHARGE = 3
        private const val MSG_TYPE_ORDER = 26
    }
}
