/*
 * Builds a type-15 session row from its last stored message. refreshData fills the summary, title,
 * avatar, time and unread count, and it uses getPeerUid to pick the other party's uid.
 */
package com.yy.im.model

import com.yy.appbase.data.ImMessageDBBean
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.emotion.base.emoji.EmojiManager
import com.yy.im.R
import com.yy.im.viewmodel.ChatSessionViewModel

class StrangerChatSession(mLastMessage: ImMessageDBBean?) : ChatSession<ImMessageDBBean>(15, mLastMessage) {
    override fun refreshData() {
        val message = lastMessage
        status = 1
        sessionId = message.sessionId
        var summary: CharSequence? = message.content
        flagged = true
        summary = EmojiManager.getExpressionString(message.content)
        // content type 2: image message
        if (message.contentType == 2) {
            val imgTag = ResourceUtils.getString(R.string.img_tag)
            // For image messages the tag is also written into the message's own content, not only
            // into the summary.
            message.content = imgTag
            summary = imgTag
        }

        this.summary = summary
        title = ResourceUtils.getString(R.string.title_hago_recharge)
        defaultAvatarRes = R.drawable.icon_recharge_account_avatar
        timestamp = message.sendTime
        // uid must be set before the unread check below, which compares it.
        uid = getPeerUid()
        // Each refresh adds one unread unless nextPromptTime equals this peer's uid, and in that
        // case the count is cleared. For example, 2 unread with a different value gives 3.
        if (ChatSessionViewModel.nextPromptTime != uid) {
            unreadCount += 1
        } else if (0 != unreadCount) {
            unreadCount = 0
        }

        // A Boolean true in extObj overrides the count above and sets it to zero. A false value or
        // any other type leaves the count as it is.
        val isRead = message.extObj
        if (isRead is Boolean) {
            if (isRead) {
                unreadCount = 0
            }
        }

        avatarUrls = arrayListOf()
    }

    /**
     * The uid of the other side of the last message.
     */
    fun getPeerUid(): Long {
        val message = lastMessage
        return if (message.isSendByMe) {
            message.toUserId
        } else {
            message.uid
        }
    }
}
