/*
 * Binds an incoming game card row. On top of the base game binding, it wires the avatar click and
 * image and, for game invite messages, shows an invite state label and a decline button. The label
 * indexes a string array with the message's reserveInt1. The decline button shows only for a
 * waiting invite that the user did not send. The binder sets the decline click once per created
 * holder and reads messageData at click time, so the click reaches the shared content-click
 * callback with the currently bound message.
 */
package com.yy.im.module.room.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.appbase.ui.widget.headframe.HeadFrameImageView
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.R
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.refactor.game.GameInviteCard
import com.yy.im.module.room.utils.ImMessageFactory

class GameCardLeftHolder(itemView: View?, baseRecyclerAdapter: IMvpContext) : ChatGameBaseHolder(itemView, baseRecyclerAdapter) {


    override fun bindData(data: ChatMessageData?) {
        super.bindData(data)
        data?.message?.run {
            // A new listener is attached on every bind, so a tap reports the uid of the message
            // bound now.
            itemView.findViewById<HeadFrameImageView>(R.id.iv_user_avatar).setOnClickListener(AvatarClickListener(this, this@GameCardLeftHolder))
            showAvatar(itemView.findViewById<HeadFrameImageView>(R.id.iv_user_avatar).circleImageView, getUserInfo(uid))
            // An invite card shows how it stands; the peer's waiting invite can be declined.
            val invite = msgType == ImMessageFactory.MSG_TYPE_GAME_INVITE
            val states = itemView.resources.getStringArray(R.array.im_game_invite_states)
            itemView.findViewById<TextView>(R.id.tv_invite_state).run {
                // With getOrNull, an out-of-range state gives an empty label instead of throwing;
                // for example, reserveInt1 = 5 against a shorter array.
                text = if (invite) states.getOrNull(reserveInt1) else null
                visibility = if (invite) View.VISIBLE else View.GONE
            }
            itemView.findViewById<View>(R.id.tv_invite_decline).visibility =
                if (invite && !isSendByMe && reserveInt1 == GameInviteCard.STATE_WAITING) View.VISIBLE else View.GONE
        }

    }

    override fun setData(data: Any?) {
        bindData(data as ChatMessageData?)
    }

    companion object Factory {
        fun createBinder(context: IMvpContext): BaseItemBinder<ChatMessageData, GameCardLeftHolder>? {
            return object : BaseItemBinder<ChatMessageData, GameCardLeftHolder>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GameCardLeftHolder {
                    val viewHolder = GameCardLeftHolder(inflater.inflate(R.layout.layout_im_item_game_card_left, parent, false), context)
                    viewHolder.itemView.findViewById<View>(R.id.tv_invite_decline).setOnClickListener {
                        viewHolder.eventCallback?.onContentClick(it, viewHolder.messageData)
                    }

                    return viewHolder
                }
            }
        }
    }
}
