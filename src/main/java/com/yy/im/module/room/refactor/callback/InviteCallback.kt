/*
 * Callback for showing, hiding and tipping invites per uid, plus toggling invites and refreshing
 * the message model.
 */
package com.yy.im.module.room.refactor.callback

import com.yy.im.model.ChatMessageData

interface InviteCallback {
    fun showInviteDialog(uid: Long, title: String?, content: String?)
    fun hideInvite(uid: Long)
    fun showInviteTip(uid: Long, content: String?)
    fun updateInviteModel(messageModel: ChatMessageData?)
    fun setInviteEnabled(enabled: Boolean)
}
