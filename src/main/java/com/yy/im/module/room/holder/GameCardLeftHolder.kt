package com.yy.im.module.room.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.appbase.ui.widget.headframe.HeadFrameImageView
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.R
import com.yy.im.model.ChatMessageData

class GameCardLeftHolder(itemView: View?, baseRecyclerAdapter: IMvpContext) : ChatGameBaseHolder(itemView, baseRecyclerAdapter) {


    /**
     * The avatar listener is recreated on every bind so it holds the current message.
     */
    override fun bindData(data: ChatMessageData?) {
        super.bindData(data)
        data?.message?.run {
            itemView.findViewById<HeadFrameImageView>(R.id.iv_user_avatar).setOnClickListener(AvatarClickListener(this, this@GameCardLeftHolder))
            // The avatar shows the sender uid's info; a null message leaves the old avatar and
            // listener in place.
            showAvatar(itemView.findViewById<HeadFrameImageView>(R.id.iv_user_avatar).circleImageView, getUserInfo(uid))
        }

    }

    /**
     * Adapter entry point; routes the untyped item to bindData.
     */
    override fun setData(data: Any?) {
        bindData(data as ChatMessageData?)
    }

    /**
     * Each binder inflates the left-side game card layout for its holder.
     */
    companion object Factory {
        fun createBinder(context: IMvpContext): BaseItemBinder<ChatMessageData, GameCardLeftHolder>? {
            return object : BaseItemBinder<ChatMessageData, GameCardLeftHolder>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GameCardLeftHolder {
                    val viewHolder = GameCardLeftHolder(inflater.inflate(R.layout.layout_im_item_game_card_left, parent, false), context)

                    return viewHolder
                }
            }
        }
    }
}
