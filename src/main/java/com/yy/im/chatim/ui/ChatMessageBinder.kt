/*
 * register installs twelve holder binders on one MultiTypeAdapter for ChatMessageData, and the
 * linker picks, for each item, the index of the binder that draws it. rowOf decides that index
 * from the message's flags and types, checked in a fixed order, and the private constants name the
 * positions. The constants and the binder order in register must stay in step, or messages are
 * drawn by the wrong holder.
 */
package com.yy.im.chatim.ui

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.im.chatim.IMContext
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.holder.BigFaceReceivedHolder
import com.yy.im.module.room.holder.ChatBaseHolder
import com.yy.im.module.room.holder.ChatTipHolder
import com.yy.im.module.room.holder.EmotionGuideHolder
import com.yy.im.module.room.holder.GameCardLeftHolder
import com.yy.im.module.room.holder.GameRecommendHolder
import com.yy.im.module.room.holder.PostCardHolder
import com.yy.im.module.room.holder.RechargeResultHolder
import com.yy.im.module.room.holder.RedPacketInviteReceiveHolder
import com.yy.im.module.room.holder.RedPacketInviteSendHolder
import com.yy.im.module.room.holder.SendBigFaceHolder
import com.yy.im.module.room.holder.TxtPicReceivedHolder
import com.yy.im.module.room.holder.TxtPicSendHolder
import com.yy.im.module.room.utils.ImMessageFactory
import me.drakeet.multitype.MultiTypeAdapter

/**
 * The chat page's message rows: which row shows each message (ChatMessageData), by its type and
 * side.
 */
class ChatMessageBinder {

    fun register(context: IMContext, adapter: MultiTypeAdapter) {
        // This is a static call on ChatBaseHolder, made before any binder is created, giving
        // holders the context and its click-event view model.
        ChatBaseHolder.setEventCallback(context, context.imClickEventVM)
        // The position in this list is the index rowOf returns. For example, ChatTipHolder is
        // fifth, so TIP is 4, and PostCardHolder is last, so POST_CARD is 11.
        adapter.register(ChatMessageData::class.java).to(
                TxtPicSendHolder.createBinder(context),
                TxtPicReceivedHolder.createBinder(context),
                SendBigFaceHolder.createBinder(context),
                BigFaceReceivedHolder.createBinder(context),
                ChatTipHolder.createBinder(context),
                GameCardLeftHolder.createBinder(context)!!,
                RechargeResultHolder.createBinder(context),
                RedPacketInviteSendHolder.createBinder(context),
                RedPacketInviteReceiveHolder.createBinder(context),
                EmotionGuideHolder.createBinder(context)!!,
                GameRecommendHolder.createBinder(context),
                PostCardHolder.createBinder(context)
        ).withLinker { _, data -> rowOf(data.message) }
    }

    /** The index of the message's row in the list register gives. */
    private fun rowOf(message: ImMessageDBBean?): Int {
        // An item with no message is drawn as a tip row.
        val bean = message ?: return TIP
        // A message counts as the user's if it is flagged sent by me, or if its uid is the
        // signed-in user's, even when the flag is unset.
        val mine = bean.isSendByMe || bean.uid == AccountUtil.getUid()
        // The first matching case wins. A row with a spannableString, or a revoked one, is a tip
        // whatever its type. For example, msgType 43 sent by me gives 2, and msgType 30 received
        // gives 8.
        return when {
            bean.spannableString != null -> TIP
            bean.msgType == ChatTipHolder.MSG_TYPE_REVOKED -> TIP
            bean.msgType == MSG_TYPE_BIG_EMOJI || bean.contentType == CONTENT_TYPE_BIG_EMOJI ->
                if (mine) SEND_BIG_FACE else RECEIVED_BIG_FACE
            // Order messages use the recharge row on either side.
            bean.msgType == MSG_TYPE_ORDER -> RECHARGE
            bean.msgType == MSG_TYPE_ROOM_INVITE -> if (mine) ROOM_INVITE_SEND else ROOM_INVITE_RECEIVED
            bean.msgType == ImMessageFactory.MSG_TYPE_GAME_INVITE || bean.msgType == ImMessageFactory.MSG_TYPE_GAME_CARD -> GAME_CARD
            bean.msgType == ImMessageFactory.MSG_TYPE_SAY_HI -> EMOTION_GUIDE
            bean.msgType == ImMessageFactory.MSG_TYPE_GAME_RECOMMEND -> GAME_RECOMMEND
            bean.msgType == ImMessageFactory.MSG_TYPE_POST_CARD -> POST_CARD
            // Anything that matches no case is drawn as text or picture, on its sender's side.
            bean.msgType in TIP_TYPES -> TIP
            else -> if (mine) TEXT_PIC_SEND else TEXT_PIC_RECEIVED
        }
    }

    /**
     * These are the binder positions in register's list, from 0 to 11.
     */
    companion object {
        private const val TEXT_PIC_SEND = 0
        private const val TEXT_PIC_RECEIVED = 1
        private const val SEND_BIG_FACE = 2
        private const val RECEIVED_BIG_FACE = 3
        private const val TIP = 4
        private const val GAME_CARD = 5
        private const val RECHARGE = 6
        private const val ROOM_INVITE_SEND = 7
        private const val ROOM_INVITE_RECEIVED = 8
        private const val EMOTION_GUIDE = 9
        private const val GAME_RECOMMEND = 10
        private const val POST_CARD = 11

        private const val MSG_TYPE_BIG_EMOJI = 43
        private const val CONTENT_TYPE_BIG_EMOJI = 15
        /**
         * This is the same order type that BaseMsgAdapter stores through onOrderMessage.
         */
        private const val MSG_TYPE_ORDER = 26
        private const val MSG_TYPE_ROOM_INVITE = 30

        /** Notices and the rows the client makes that show as a line of text. */
        private val TIP_TYPES = setOf(
                ImMessageFactory.MSG_TYPE_TIP, ImMessageFactory.MSG_TYPE_GAME_SCORE,
                ImMessageFactory.MSG_TYPE_WEMEET, 16, 17, 18)
    }
}
