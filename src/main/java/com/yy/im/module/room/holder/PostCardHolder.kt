/*
 * Post card row. Each bind uses extObj when it is already a BasePostInfo and otherwise parses
 * reserve3. It then shows the post's text and the author's nick, and points the card's tap at the
 * post id.
 */
package com.yy.im.module.room.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.R
import com.yy.im.model.ChatMessageData

/**
 * The post card (msgType 74): the post the chat came from (extObj, or its JSON in reserve3), its
 * text and its author (the row's toUserId); a tap on it opens the post (the page's onLinkClick).
 */
class PostCardHolder(itemView: View, mvpContext: IMvpContext) : ChatBaseHolder(itemView, mvpContext) {

    fun bindData(data: ChatMessageData?) {
        super.setData(data)
        setFormatTimeInfo(itemView.findViewById(R.id.tv_time), data)
        val bean = data?.message ?: return
        // With neither source the post is null and the text view is left empty.
        val post = bean.extObj as? BasePostInfo
            ?: bean.reserve3?.takeIf { it.isNotEmpty() }?.let { JsonParser.parseJsonObject(it, BasePostInfo::class.java) }
        itemView.findViewById<TextView>(R.id.tv_post_text).text = post?.content
        itemView.findViewById<TextView>(R.id.tv_post_author).text =
            itemView.context.getString(R.string.im_post_card_author, getUserInfo(bean.toUserId)?.nick ?: "")
        // The listener is reset on every bind so the tap captures this bind's message; the handler
        // itself is read at tap time.
        itemView.findViewById<View>(R.id.content).setOnClickListener { eventCallback?.onLinkClick(bean.postId) }
    }

    override fun setData(data: Any?) {
        bindData(data as ChatMessageData?)
    }

    companion object {
        @JvmStatic
        fun createBinder(context: IMvpContext): BaseItemBinder<ChatMessageData, PostCardHolder> {
            return object : BaseItemBinder<ChatMessageData, PostCardHolder>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PostCardHolder {
                    return PostCardHolder(inflater.inflate(R.layout.im_item_post_card, parent, false), context)
                }
            }
        }
    }
}
