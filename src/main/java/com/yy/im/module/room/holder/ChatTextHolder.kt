/*
 * Base class for text chat rows: it fills the time label and the message text from
 * ChatMessageData, and routes the untyped setData entry into the typed bindData.
 */
package com.yy.im.module.room.holder

import android.view.View
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.R
import com.yy.im.model.ChatMessageData

abstract class ChatTextHolder(itemView: View?, baseRecyclerAdapter: IMvpContext) : ChatBaseHolder(itemView, baseRecyclerAdapter) {


    open fun bindData(data: ChatMessageData?) {
        super.setData(data)

        setFormatTimeInfo(itemView.findViewById(R.id.tv_time), data)

        val contextText = itemView.findViewById<YYTextView>(R.id.tv_txt_msg)
        // The text is set only when content exists; otherwise the text view is left as it was.
        if (data?.message?.content != null) {
            contextText.setText(data.message.content)
        }
    }

    override fun setData(data: Any?) {
        bindData(data as ChatMessageData?)
    }

}
