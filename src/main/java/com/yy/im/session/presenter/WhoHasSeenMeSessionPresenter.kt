/*
 * Shows the who-has-seen-me entry in the chat session list. attach stops early when the growth
 * config hides the entrance or blacklists the current uid. Otherwise it listens for new access
 * lists, which update or create the row under id "10" and then fetch the entrance time
 * synchronously, and for entrance-time pushes applied straight to that row. A click clears unread,
 * bumps a per-day open counter kept in SettingFlags on a background task, may switch unreadType
 * from 0 to 1 and opens the list. A long press offers a notification toggle, and turning it off
 * goes through a confirmation dialog.
 */
package com.yy.im.session.presenter

import android.view.View
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.kvomodule.KvoModuleManager
import com.yy.appbase.kvomodule.module.ImModule
import com.yy.appbase.notify.NotificationIdDef
import com.yy.appbase.ui.dialog.OkCancelDialogListener
import com.yy.appbase.ui.dialog.OkCancelTitleDialog
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.GrowthBusinessConfig
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.DateFormatUtils
import com.yy.base.utils.FP
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.ToastUtils
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.Environment
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.ui.dialog.frame.DialogId
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem
import com.yy.im.R
import com.yy.im.localpush.LocalPushController
import com.yy.im.messagedefs.ChatMessageDef
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.model.ChatSession
import com.yy.im.model.WhoHasSeenMeSession
import com.yy.im.module.whohasseenme.WhoHasSeenMeNotifier
import com.yy.im.report.ImReport
import com.yy.im.session.SessionItem
import com.yy.im.session.bean.SessionBean
import com.yy.im.session.bean.SessionConfig
import net.ihago.base.api.accessrecords.AccessInfo
import java.util.Calendar

/**
 * @Description 谁看过我会话
 */
class WhoHasSeenMeSessionPresenter : BaseSessionPresenter() {

    /**
     * The same instance is returned by getDisplayConfig, and its displayLimit is set to 0 whenever
     * the notification toggle changes.
     */
    private val sessionInfo = SessionConfig(0, 0)
    /**
     * Built once from type number 17, a MutableList payload and WhoHasSeenMeSession, and returned
     * by getBeanInfo.
     */
    private val sessionType = SessionBean(17, MutableList::class.java, WhoHasSeenMeSession::class.java)
    private var sessionManager: LocalPushController? = null

    companion object WhoHasSeenMeCompanion {}

    override fun getDisplayConfig(): SessionConfig {
        return sessionInfo
    }

    override fun getBeanInfo(): SessionBean {
        return sessionType
    }

    override fun getSessionId3(session: ChatSession<*>?): Long {
        return 0
    }

    override fun attach(environment: Environment, callback: SessionItem.SessionItemCallback) {
        // This check comes before super.attach, so a hidden entrance leaves the presenter
        // unattached, with no notification registrations and sessionManager still null.
        if (isEntranceHidden()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("WhoHasSeenMeSessionPresenter", "return by hideEntrance.")
            }
            return
        }
        super.attach(environment, callback)
        sessionManager = callback.sessionConfig;
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.WHO_HAS_SEEN_ME_NEW_MSG, this)
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_UPDATE_WHO_HAS_SEEN_ENTRANCE_TIME, this)
        MLog.debug("WhoHasSeenMeSessionPresenter", "start")
    }

    override fun notify(notification: Notification) {
        if (notification.id == NotificationIdDef.WHO_HAS_SEEN_ME_NEW_MSG) {
            val msg = notification.extObj
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("WhoHasSeenMeSessionPresenter", "new notification: " + msg)
            }
            // Any list: the controller sends the response's items, which Wire keeps read-only.
            if (msg is List<*>) {
                // The cast is unchecked, so the elements are not verified as AccessInfo here.
                onReceiveWhoHasSeenMe(msg as List<AccessInfo>)
            }
        } else if (notification.id == ChatNotificationDef.IM_UPDATE_WHO_HAS_SEEN_ENTRANCE_TIME) {
            // Applies only when the row exists and is a WhoHasSeenMeSession; extObj must be a Long
            // or the cast throws.
            val session = listener.findSessionById("10")
            if (session is WhoHasSeenMeSession) {
                session.setSendTimeSeconds(notification.extObj as Long)
            }
        }
    }

    override fun onItemClick(chatSession: ChatSession<*>?, v: View?, pos: Int, type: Int) {
        super.onItemClick(chatSession, v, pos, type)
        if (chatSession != null) {
            chatSession.unreadCount = 0
        }
        // The task runs on YYTaskExecutor, so the counter bump and unreadType check may finish
        // after updateSession and the list message below; chatSession!! throws inside the task
        // when it is null.
        YYTaskExecutor.execute({
            // Saving first means the current click is already counted when autoIgnoreNewMsgOf
            // reads the total.
            saveTodayOpenTimes()
            autoIgnoreNewMsgOf(chatSession!!)
        })

        KvoModuleManager.getModule(ImModule::class.java).updateSession(chatSession)
        // The cast expects only WhoHasSeenMeSession items to reach this presenter.
        val list = (chatSession as WhoHasSeenMeSession).accessList
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.OPEN_WHO_HAS_SEEN_ME_LIST, list)
    }

    override fun onItemLongClick(chatSession: ChatSession<*>, v: View?, pos: Int, type: Int) {
        showToggleMenu(chatSession)
    }


    private fun autoIgnoreNewMsgOf(session: ChatSession<*>) {
        val config = UnifyConfig.getConfigData(BssCode.GROWTH_BUSINESS)
        // Falls back to 1 when the config is missing, of another type, or any nested value is
        // null.
        val threshold = (config as? GrowthBusinessConfig)?.data?.whoHasSeenMe?.unreadIgnoreThreshold?: 1

        MLog.debug("WhoHasSeenMeSessionPresenter",
            "checkToIgnoreTodayNewMsg, ignoreThreshold:$threshold, todayOpenTimes:${readTodayOpenTimes()}")
        // Only moves unreadType from 0 to 1. With a threshold of 3, the first two opens of a day
        // leave it at 0 and the third sets it to 1.
        if (readTodayOpenTimes() >= threshold && session.unreadType == 0) {
            session.unreadType = 1
        }
    }

    private fun showToggleMenu(session: ChatSession<*>) {
        val buttonItems = ArrayList<ButtonItem>()
        // The label follows the current unreadType: 0 shows the open-notify text, any other value
        // the close-notify text.
        val buttonContent = if (session.unreadType == 0) {
            ResourceUtils.getString(R.string.tips_short_open_msg_notify)
        } else {
            ResourceUtils.getString(R.string.tips_short_close_msg_notify)
        }
        buttonItems.add(ButtonItem(buttonContent, object : ButtonItem.OnClickListener {
            override fun onClick() {
                ImReport.SessionClickReporter.report(session, "2")
                // unreadType is read before the change, so "1" is reported when switching on and
                // "0" when switching off.
                WhoHasSeenMeNotifier.reportToggle(if (session.unreadType == 0) "1" else "0")
                // Switching on takes effect at once, with unreadType 1, the row refreshed and
                // unmuted; switching off waits for confirmation in showNoticeDialog.
                if (session.unreadType == 0) {
                    session.unreadType = 1
                    sessionInfo.displayLimit = 0
                    ToastUtils.showToast(RuntimeContext.sApplicationContext,
                        R.string.tips_who_has_seen_me_open_notification)
                    listener.updateSession(session)
                    session.setMuted(false)
                } else {
                    showNoticeDialog(session)
                }
            }
        }))
        dialogLinkManager.showCommonPopupDialog(DialogId.GamePublicSessonButtonDialog, buttonItems,
            true, true)
    }

    private fun showNoticeDialog(session: ChatSession<*>) {
        val okCancelDialog = OkCancelTitleDialog.Builder()
            .cancelable(true)
            .okLabel(ResourceUtils.getString(R.string.ok)).setCancelLabel(ResourceUtils.getString(R.string.cancel))
            .message(ResourceUtils.getString(R.string.desc_who_has_seen_me_notice_dialog))
            .title(ResourceUtils.getString(R.string.title_who_has_seen_me_notice_dialog))
            .listener(object : OkCancelDialogListener {
                // Cancelling only reports and leaves the session unchanged.
                override fun onCancel() {
                    WhoHasSeenMeNotifier.reportCancel()
                }

                override fun onOk() {
                    // Confirming sets unreadType back to 0 and mutes the session, which reverses
                    // the switch-on branch of showToggleMenu.
                    session.unreadType = 0
                    sessionInfo.displayLimit = 0
                    listener.updateSession(session)
                    ToastUtils.showToast(RuntimeContext.sApplicationContext,
                        R.string.tips_who_has_seen_me_closed_notification)
                    session.setMuted(true)
                    WhoHasSeenMeNotifier.reportOk()
                }
            })
            .build()
        dialogLinkManager.showDialog(okCancelDialog)
        WhoHasSeenMeNotifier.reportShow()
    }

    private fun onReceiveWhoHasSeenMe(list: List<AccessInfo>) {
        MLog.debug("WhoHasSeenMeSessionPresenter", "onReceiveWhoHasSeenMeMessage,message:" + list.size);
        // Lists that arrive while no listener is set are dropped.
        if (listener != null) {
            val session = listener.findSessionById("10")
            // An existing row always takes the new list, even an empty one; a new row is created
            // only for a non-empty list.
            if (session != null){
                session.setData(list)
                listener.updateSession(session)
                refreshSeenCount(session)
            } else {
                if (list.isNotEmpty()) {
                    val whoHasSeenMeSession = WhoHasSeenMeSession(list)
                    listener.addSession(whoHasSeenMeSession)
                    refreshSeenCount(whoHasSeenMeSession)
                }
            }
        }
    }

    private fun refreshSeenCount(session: ChatSession<*>) {
        if (session is WhoHasSeenMeSession) {
            // The entrance time comes from a synchronous dispatch, and a result that is not a Long
            // leaves the send time unchanged.
            val sendTime = MsgDispatcher.getInstance().sendMessageSync(ChatMessageDef.GET_WHO_HAS_SEEN_ENTRANCE_TIME)
            if (sendTime is Long) {
                session.setSendTimeSeconds(sendTime)
            }
        }
    }

    /**
     * Stores "yyyy-MM-dd N" under a fixed key. readTodayOpenTimes returns 0 for any other date, so
     * the first open of a new day writes today's date with 1.
     */
    private fun saveTodayOpenTimes() {
        val now = Calendar.getInstance()

        val date = DateFormatUtils.dateToString(now.time, "yyyy-MM-dd")
        val newCount = readTodayOpenTimes() + 1
        val newContent = "$date $newCount"
        MLog.debug("WhoHasSeenMeSessionPresenter", "updateTodayReadTimes %s", newContent)
        SettingFlags.setStringValue("key_open_who_has_seen_me_list_times", newContent)
    }

    /**
     * Returns 0 when the value is empty, does not split on a space into exactly two parts, carries
     * a date other than today (compared ignoring case), or has a count that fails to parse, with
     * the exception logged.
     */
    private fun readTodayOpenTimes(): Int {
        var readTimes = 0
        val content = SettingFlags.getStringValue("key_open_who_has_seen_me_list_times", "")
        if (FP.empty(content)) {
            return readTimes
        }
        MLog.debug("WhoHasSeenMeSessionPresenter", " readTodayReadTimes :%s", content)

        val split = content.split(" ")
        if (split.size != 2) {
            return readTimes
        }

        val today = Calendar.getInstance()
        val todayDate = DateFormatUtils.dateToString(today.time, "yyyy-MM-dd")
        if (!StringUtils.equalsIgnoreCase(split[0], todayDate)) {
            return readTimes
        }

        try {
            readTimes = split[1].trim().toInt()
        } catch (e: Exception) {
            MLog.error("WhoHasSeenMeSessionPresenter", "readTodayReadTimes ex: %s", e)
        }

        MLog.debug("WhoHasSeenMeSessionPresenter", "readTodayReadTimes count: %s", readTimes)
        return readTimes
    }

    /**
     * Returns true when hideEntrance is set or the blacklist contains the current uid; a missing
     * config or one of another type keeps the entrance visible.
     */
    private fun isEntranceHidden(): Boolean {
        val config = UnifyConfig.getConfigData(BssCode.GROWTH_BUSINESS)
        if (config is GrowthBusinessConfig) {
            if (config.data.whoHasSeenMe.hideEntrance) {
                return true
            }
            if (config.data.whoHasSeenMe.blacklist.contains(AccountUtil.getUid())) {
                return true
            }
        }
        return false
    }
}
