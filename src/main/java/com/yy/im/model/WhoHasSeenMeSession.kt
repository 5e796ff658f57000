/*
 * Shows access records as a fixed type-17 session with id "10". Its unread count grows by the
 * record count on each refresh, and its time can be replaced by a seconds value.
 */
package com.yy.im.model

import com.yy.base.logger.MLog
import com.yy.base.utils.ResourceUtils
import com.yy.im.R
import net.ihago.base.api.accessrecords.AccessInfo

/**
 * @Description 谁看过我
 */
class WhoHasSeenMeSession(initMessage: List<AccessInfo>) : ChatSession<List<AccessInfo>>(17, initMessage) {

    val accessList = initMessage
    private val tag = "WhoHasSeenMeSession"

    override fun refreshData() {
        flagged = true
        status = 1
        title = ResourceUtils.getString(R.string.title_who_has_seen_me)
        sessionId = "10"
        summary = ResourceUtils.getString(R.string.sub_title_who_has_seen_me)
        // The count accumulates: two refreshes with 3 records each give 6 unread.
        unreadCount += lastMessage.size
        // Milliseconds, the same scale as setSendTimeSeconds, which gives seconds times 1000.
        timestamp = System.currentTimeMillis()
        defaultAvatarRes = R.drawable.icon_who_has_seen_me

        MLog.debug(tag, "initial, newLastMessage:$lastMessage")
    }

    fun setSendTimeSeconds(sendTimeSeconds: Long) {
        // Seconds are scaled to milliseconds, so 1,500 becomes 1,500,000.
        timestamp = sendTimeSeconds * 1000
    }
}
