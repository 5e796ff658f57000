package com.yy.im.module.room.holder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.R
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.utils.ImMessageFactory

/**
 * A line of text in the middle of the chat, under its time: a recalled message's notice (msgType
 * 62, worded by who recalled it), the friend guide (its text with the add-friend link), and the
 * notices and rows the client makes (their text, or the WeMeet match line).
 */
class ChatTipHolder(itemView: View, mvpContext: IMvpContext) : ChatTextHolder(itemView, mvpContext) {

    override fun bindData(data: ChatMessageData?) {
        super.bindData(data)
        val bean = data?.message ?: return
        val textView = itemView.findViewById<TextView>(R.id.tv_txt_msg)
        val guide = bean.spannableString
        // The movement method is set on every bind, so a recycled row that held a guide link stops
        // taking link taps once it shows plain text.
        textView.movementMethod = if (guide != null) LinkMovementMethod.getInstance() else null
        // A guide's text wins over the message type. Other types leave the text view as it already
        // stands.
        when {
            guide != null -> textView.text = guide
            // A recall counts as mine if either the sent-by-me flag is set or the row's uid is the
            // account's.
            bean.msgType == MSG_TYPE_REVOKED -> textView.setText(
                    if (bean.isSendByMe || bean.uid == AccountUtil.getUid()) R.string.im_revoke_by_me
                    else R.string.im_revoke_by_other)
            bean.msgType == ImMessageFactory.MSG_TYPE_WEMEET ->
                textView.text = itemView.context.getString(R.string.im_tip_wemeet, bean.content ?: "")
        }
        // An empty text hides the line, so no blank gap is left in the chat.
        textView.visibility = if (textView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        const val MSG_TYPE_REVOKED = 62

        @JvmStatic
        fun createBinder(context: IMvpContext): BaseItemBinder<ChatMessageData, ChatTipHolder> {
            return object : BaseItemBinder<ChatMessageData, ChatTipHolder>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ChatTipHolder {
                    return ChatTipHolder(inflater.inflate(R.layout.im_item_tip, parent, false), context)
                }
            }
        }
    }
}
