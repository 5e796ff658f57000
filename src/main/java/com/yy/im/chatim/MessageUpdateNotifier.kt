package com.yy.im.chatim

import com.yy.appbase.data.ImMessageDBBean
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.im.ImNotifyConst.ChatNotificationDef

/**
 * Posted to the main thread when a stored message has changed (a revoke sets msgType 62): tells
 * the open chat page (IM_MSG_UPDATE) and the session list (IM_REVOKE_MESSAGE).
 */
class MessageUpdateNotifier(private val message: ImMessageDBBean) : Runnable {

    /**
     * Both notifications carry the same bean; the chat page's update goes out before the session
     * list's.
     */
    override fun run() {
        NotificationCenter.getGlobalInstance().notify(
                Notification.obtain(ChatNotificationDef.IM_MSG_UPDATE, message))
        NotificationCenter.getGlobalInstance().notify(
                Notification.obtain(ChatNotificationDef.IM_REVOKE_MESSAGE, message))
    }
}
