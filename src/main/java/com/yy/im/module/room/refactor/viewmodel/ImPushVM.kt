/*
 * Keeps the open chat's stored rows marked read and passes newly arrived ones to the message list.
 * onInit registers for notifIdFifteenth and marks this session's stored rows read. notify unpacks
 * one bean or a list from extObj, marks this session's rows read through markRead, and hands on
 * those not sent by me. onResume asks ImService for a pull, and onDestroy unregisters what onInit
 * registered.
 */
package com.yy.im.module.room.refactor.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.service.IDBService
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.im.ImService
import com.yy.hiyo.im.Utils
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.messagedefs.ChatNotificationDef
import ikxd.msg.PullType

/**
 * 推送到达：打开的聊天收到的新消息立即上屏并记为已读，页面回到前台时拉取消息
 */
class ImPushVM : IMViewModel(), INotify {

    /**
     * Worked out on first use from the current uid and mTargetUid, so mTargetUid must be set
     * before markRead first runs; the value then stays fixed for this view model.
     */
    private val sessionId: String by lazy {
        Utils.getSessionId(AccountUtil.getUid(), mTargetUid)
    }

    override fun onInit(mvpContext: IMContext) {
        super.onInit(mvpContext)
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdFifteenth, this)
        // What is stored for this chat is read once the chat is open.
        box()?.getAll { markRead(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Runs on every resume; if ImService or its receiveMsg is null, no pull happens.
        serviceManager.getService(ImService::class.java)?.receiveMsg?.pullMsg(PullType.Default.value)
    }

    override fun notify(notification: Notification?) {
        // Any other id, or a null notification, is ignored.
        if (notification?.id != ChatNotificationDef.notifIdFifteenth) {
            return
        }
        // The batch MsgReceiveService received and stored.
        val received = when (val obj = notification.extObj) {
            is ImMessageDBBean -> listOf(obj)
            is List<*> -> obj.filterIsInstance<ImMessageDBBean>()
            else -> emptyList()
        }
        val mine = markRead(received).filter { !it.isSendByMe }
        if (mine.isNotEmpty()) {
            (mvpContext as IMContext).imMsgVm.addReceivedMessages(mine)
        }
    }

    /** Marks this chat's unread rows among beans read, and returns this chat's rows. */
    private fun markRead(beans: List<ImMessageDBBean>): List<ImMessageDBBean> {
        val ofThisChat = beans.filter { it.sessionId == sessionId }
        val unread = ofThisChat.filter { !it.isRead }
        unread.forEach { it.isRead = true }
        // Skips the database write when every row of this chat was already read.
        if (unread.isNotEmpty()) {
            box()?.updateItems(unread, false)
        }
        return ofThisChat
    }

    /**
     * Looked up again on each call; if the DB service is missing it is null, so nothing is stored
     * as read.
     */
    private fun box() = serviceManager.getService(IDBService::class.java)?.boxForCurUser(ImMessageDBBean::class.java)

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getGlobalInstance().unregister(ChatNotificationDef.notifIdFifteenth, this)
    }
}
