package com.yy.im.module.room

import androidx.lifecycle.LiveData
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.kvomodule.KvoModuleManager
import com.yy.appbase.kvomodule.module.ImModule
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.TimeUtils
import com.yy.im.model.ChatSession

/**
 * 过期消息 过滤器，主要负责删除过期的消息，会跟DB的存储进行交互
 */
class ExpiredMsgFilter {

    /**
     * The flag is read once, on first use, and then cached for the life of the process; when
     * nothing is stored under the key, it defaults to true, so deleting is on.
     */
    private companion object ExpiredMsgConfig {

        //是否删除过期的消息
        val isEnable by lazy { SettingFlags.getBoolean("delete_expired_msg", true) }
    }


    /**
     * Returns null when the service manager, the DB service or the cast is missing, and every
     * caller skips its step in that case; the box is scoped to the current user.
     */
    private fun getMessageBox(): MyBox<ImMessageDBBean>? {
        return (ServiceManagerProxy.getServiceManager()?.getService(IDBService::class.java) as? IDBService)?.boxForCurUser(
            ImMessageDBBean::class.java) as? MyBox<ImMessageDBBean>
    }


    /**
     * 检查当前本地存的消息中是否有已经过期应该被删除的消息
     */
    fun checkExpired() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ExpiredMsgFilter", "checkExpired isEnable ${isEnable}")
        }

        if (!isEnable) {
            return
        }

        // A uid of zero or below means no user is signed in, so there is no per-user box to scan.
        if (AccountUtil.getUid() <= 0) {
            return
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ExpiredMsgFilter", "checkExpired begin")
        }
        // The result of filterExpired is dropped here; only its side effects matter, which are
        // updating the affected sessions and deleting the expired rows.
        getMessageBox()?.getAll(object : MyBox.IGetItemsCallBack<ImMessageDBBean> {
            override fun onLoaded(msgs: ArrayList<ImMessageDBBean>) {
                filterExpired(msgs)
            }
        })
    }

    /**
     * 从消息列表中 过滤掉过期的消息
     *
     * 过期消息是指从发送时间到现在的时间差 超过了ttl这么长时间
     */
    fun filterExpired(list: ArrayList<ImMessageDBBean>): ArrayList<ImMessageDBBean> {

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ExpiredMsgFilter", "filterExpired from size ${list.size}, isEnable ${isEnable}")
        }

        if (!isEnable) {
            return list
        }

        // A value of zero or below means server time is not available, so the device clock is used
        // instead.
        val serverNow = TimeUtils.getServiceRealTime()

        //时间需要以服务器时间为准
        val now = if (serverNow > 0) serverNow else System.currentTimeMillis()

        // When server time is used, the logged difference is 0; it is only nonzero when the code
        // has fallen back to the device clock.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ExpiredMsgFilter",
                "now $now, server $serverNow, server - now: ${(serverNow - now)}")
        }

        val filter = list.filter {

            if (it.ttl > 0) {
                MLog.debug(
                    "ExpiredMsgFilter",
                    "text ${it.content}, ttl: ${it.ttl}, sendTime ${it.sendTime}, now - it.sendTime: ${now - it.sendTime}, server - it.sendTime: ${serverNow - it.sendTime}"
                )
            }
            // ttl is in seconds and sendTime is in milliseconds. For example, with ttl 60 and
            // sendTime 1,000,000, a now of 1,061,000 gives 61,000 > 60,000, so the message is
            // expired, while a now of exactly 1,060,000 is not (the comparison is strict). A
            // message with ttl or sendTime of zero or below never expires.
            it.ttl > 0 && it.sendTime > 0 && (now - it.sendTime) > it.ttl * 1000L
        }
        // Working on a copy keeps the caller's list unchanged.
        val remainList = list.toMutableList()
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ExpiredMsgFilter", "filterExpired expired size: ${filter.size}")
        }
        return if (filter.isNotEmpty()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ExpiredMsgFilter", "filterExpired remove expired ${filter.size}")
            }
            //需要把这些消息从数据库删掉
            updateChatSessions(filter)
            getMessageBox()?.deleteItems(filter)

            // removeAll drops every element that equals any element of filter, by the equality of
            // ImMessageDBBean.
            remainList.removeAll(filter)
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ExpiredMsgFilter", "filterExpired final size: ${remainList.size}")
            }
            // A new list is returned when something expired; otherwise the same list instance is
            // returned as is.
            ArrayList(remainList)

        } else {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ExpiredMsgFilter", "filterExpired do nothing")
            }
            list
        }

    }

    /**
     * 更新sessionList
     */
    private fun updateChatSessions(expiredMsg: List<ImMessageDBBean>) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ExpiredMsgFilter", "updateChatSession")
        }
        // If the module is missing, no session is touched, but the expired messages are still
        // deleted.
        val imModule = KvoModuleManager.getModule(ImModule::class.java)
        if (imModule != null) {
            // Each expired message is checked against all four session lists, and it only changes
            // a session whose current last message matches it.
            for (msg in expiredMsg) {
                updateStrangerSession(imModule, msg, expiredMsg)
                updateNormalSession(imModule, msg, expiredMsg)
                updateGamePublicSession(imModule, msg, expiredMsg)
                updateOfficialAccountSession(imModule, msg, expiredMsg)
            }
        }

    }

    /**
     * Each of the four helpers passes its own session list, a delete action that removes the
     * session by the message's sessionId, and an update action that sets the session's last
     * message and calls that list's own update method on the module.
     */
    private fun updateOfficialAccountSession(imModule: ImModule, msg: ImMessageDBBean, expiredMsg: List<ImMessageDBBean>) {
        updateSessions(imModule.officialAccountChatSessions, msg, expiredMsg, {
            //把整个会话删掉
            MLog.warn("ExpiredMsgFilter", "updateOfficialAccountSession delete $it")
            imModule.deleteSession(it.sessionId)
        }, { session, last ->
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ExpiredMsgFilter", "updateOfficialAccountSession ${session.title}, ${session.summary}")
            }
            (session as ChatSession<Any?>?)?.lastMessage = last
            imModule.updateOfficialAccountSession(session)
        })

    }

    private fun updateGamePublicSession(imModule: ImModule, msg: ImMessageDBBean, expiredMsg: List<ImMessageDBBean>) {
        updateSessions(imModule.gamePublicChatSessions, msg, expiredMsg, {
            //把整个会话删掉
            MLog.warn("ExpiredMsgFilter", "updateGamePublicSession delete $it")
            imModule.deleteSession(it.sessionId)
        }, { session, last ->
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ExpiredMsgFilter", "updateGamePublicSession ${session.title}, ${session.summary}, $last")
            }
            (session as ChatSession<Any?>?)?.lastMessage = last
            imModule.updateGamePublicSession(session)
        })

    }

    private fun updateNormalSession(imModule: ImModule, msg: ImMessageDBBean, expiredMsg: List<ImMessageDBBean>) {
        updateSessions(imModule.normalChatSessions, msg, expiredMsg, {
            //把整个会话删掉
            MLog.warn("ExpiredMsgFilter", "updateNormalSession delete $it")
            imModule.deleteSession(it.sessionId)
        }, { session, last ->
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ExpiredMsgFilter", "updateNormalSession ${session.title}, ${session.summary}, $last")
            }
            (session as ChatSession<Any?>?)?.lastMessage = last
            imModule.updateSession(session)
        })
    }


    private fun updateStrangerSession(imModule: ImModule, msg: ImMessageDBBean, expiredMsg: List<ImMessageDBBean>) {
        updateSessions(imModule.strangerSessions, msg, expiredMsg, {
            //把整个会话删掉
            MLog.warn("ExpiredMsgFilter", "updateStrangerSession delete $it")
            imModule.deleteSession(it.sessionId)
        }, { session, last ->
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ExpiredMsgFilter", "updateStrangerSession ${session.title}, ${session.summary}, $last")
            }
            (session as ChatSession<Any?>?)?.lastMessage = last
            imModule.updateStrangerSession(session)
        })
    }

    /**
     * Two messages match when either send time (server or client) is equal and both content and
     * sessionId are equal. For example, two messages with different sendTime, the same
     * clientSendTime, the same text and the same session still match.
     */
    fun isSameMessageOf(a: ImMessageDBBean, b: ImMessageDBBean) =
        (a.sendTime == b.sendTime || a.clientSendTime == b.clientSendTime)
                && a.content == b.content
                && a.sessionId == b.sessionId


    /**
     * Non-ChatSession entries, and a null list or value, yield no candidate; the action runs only
     * for the first session with this sessionId whose last message is an ImMessageDBBean matching
     * msg.
     */
    private fun updateMatchingSession(liveData: LiveData<out List<*>>?, msg: ImMessageDBBean, action: (ChatSession<*>, ImMessageDBBean) -> Unit) {
        val sessionCandidate = liveData?.value?.firstOrNull {
            if (it is ChatSession<*>) {
                it.sessionId == msg.sessionId
            } else {
                false
            }
        }
        val session: ChatSession<*>? = sessionCandidate as? ChatSession<*>
        val last: ImMessageDBBean? = session?.lastMessage as? ImMessageDBBean
        if (session != null && last != null && isSameMessageOf(last, msg)) {
            action.invoke(session, last)
        }
    }

    /**
     * For a matching session, all stored messages are loaded again and passed to
     * ExpiredMsgFilterCallback, together with the full expired list, the session's last message,
     * the session, both actions and this filter.
     */
    private fun updateSessions(data: LiveData<out List<*>>?, msg: ImMessageDBBean, expiredMsg: List<ImMessageDBBean>,
                               removeRecSession: (ImMessageDBBean) -> Unit,
                               action: (ChatSession<*>, ImMessageDBBean) -> Unit) {

        updateMatchingSession(data, msg) { session, last ->
            getMessageBox()?.getAll(
                ExpiredMsgFilterCallback<Any>(
                    expiredMessages = expiredMsg,
                    message = last,
                    session = session,
                    delete = removeRecSession,
                    update = action,
                    filter = this
                )
            )
        }

    }

}
