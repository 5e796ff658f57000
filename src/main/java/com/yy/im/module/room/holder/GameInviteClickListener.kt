/*
 * Routes a tap on an invite view to the holder's handleContentClick, passing the ChatMessageData
 * captured when the listener was created.
 */
package com.yy.im.module.room.holder

import android.view.View
import com.yy.appbase.data.ImMessageDBBean
import com.yy.im.model.ChatMessageData

internal class GameInviteClickListener internal constructor(val bean: ImMessageDBBean, val holder: AbstractChatGameInviteNewHolder, val data: ChatMessageData) : View.OnClickListener {
        override fun onClick(v: View) {
            holder.handleContentClick(v, data)
        }
    }
