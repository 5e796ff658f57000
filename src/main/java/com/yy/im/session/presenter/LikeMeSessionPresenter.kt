/*
 * Shows the like-me entry in the chat session list. attach links the presenter to the list
 * callback, starts the local push controller taken from that callback and registers for the
 * like-me new and delete notifications. notify passes each new-message payload to
 * onNewLikeMeMessage, which either refreshes the existing row or adds a LikeMeSession. A click
 * clears the unread count, saves the session through ImModule, sends OPEN_LIKE_ME_LIST with the
 * like count and reports the click. A long press shows a one-button delete menu.
 */
package com.yy.im.session.presenter

import android.view.View
import com.yy.appbase.kvomodule.KvoModuleManager
import com.yy.appbase.kvomodule.module.ImModule
import com.yy.appbase.notify.NotificationIdDef
import com.yy.base.utils.ResourceUtils
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.Environment
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.ui.dialog.frame.DialogId
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem
import com.yy.im.R
import com.yy.im.localpush.LocalPushController
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.model.ChatSession
import com.yy.im.model.LikeMeSession
import com.yy.im.report.LikeMeReporter
import com.yy.im.session.SessionItem
import com.yy.im.session.bean.SessionBean
import com.yy.im.session.bean.SessionConfig
import net.ihago.act.api.lowactive.VoiceRoom

class LikeMeSessionPresenter : BaseSessionPresenter() {

    /**
     * The same instance is returned on every getDisplayConfig call.
     */
    private val sessionInfo = SessionConfig(0, 0)
    /**
     * Built once from type number 16, the VoiceRoom payload class and LikeMeSession, and returned
     * by getBeanInfo.
     */
    private val sessionType = SessionBean(16, VoiceRoom::class.java, LikeMeSession::class.java)
    /**
     * Set in attach from callback.sessionConfig and null until attach runs.
     */
    private var sessionManager: LocalPushController? = null

    companion object LikeMeCompanion {}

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
        super.attach(environment, callback)
        sessionManager = callback.sessionConfig
        // The local pushes are judged once the session list is up.
        sessionManager?.start()
        // Both ids are registered on the global center, so notify below receives them.
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.LIKE_ME_NEW_MESSAGE, this)
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.LIKE_ME_DELETE_MESSAGE, this)
    }

    override fun notify(notification: Notification) {
        // Only the new-message id leads to work here, and its extObj is passed on unchanged.
        if (notification.id == NotificationIdDef.LIKE_ME_NEW_MESSAGE) {
            onNewLikeMeMessage(notification.extObj)
        } else if (notification.id == NotificationIdDef.LIKE_ME_DELETE_MESSAGE) {

        }
    }

    private fun onNewLikeMeMessage(message: Any) {
        // Nothing happens before a listener is set, or when the payload is not a VoiceRoom.
        if (listener != null) {
            if (message is VoiceRoom) {
                // When a row exists under id "-9", its data is replaced and it is refreshed;
                // otherwise a new LikeMeSession wrapping the room is added.
                val session = listener.findSessionById("-9")
                if (session != null){
                    session.setData(message)
                    listener.updateSession(session)
                } else {
                    listener.addSession(LikeMeSession(message))
                }
            }
        }
    }


    override fun onItemClick(chatSession: ChatSession<*>, v: View, pos: Int, type: Int) {
        super.onItemClick(chatSession, v, pos, type)
        // Unread is cleared before updateSession, so the saved copy holds zero unread.
        chatSession.unreadCount = 0
        chatSession.expiredTime = chatSession.lastReadTime + System.currentTimeMillis()
        KvoModuleManager.getModule(ImModule::class.java).updateSession(chatSession)
        // The cast expects this presenter to receive only LikeMeSession items; any other type
        // throws ClassCastException.
        val session = chatSession as LikeMeSession
        val data = session.voiceRoom

        // like_num is narrowed to Int for both the list message and the report, so a like_num of 5
        // opens the list with 5.
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.OPEN_LIKE_ME_LIST, data.like_num.toInt())
        LikeMeReporter.reportClick(session, data.like_num.toInt())
    }

    override fun onItemLongClick(chatSession: ChatSession<*>, v: View, pos: Int, type: Int) {
        showSessionMenu(chatSession)
    }


    /**
     * The menu holds only a delete button, shown through the common popup dialog.
     */
    private fun showSessionMenu(session: ChatSession<*>?) {
        val buttonItems = ArrayList<ButtonItem>()
        val likeMeSession = session as LikeMeSession
        buttonItems.add(ButtonItem(ResourceUtils.getString(R.string.button_delete), object : ButtonItem.OnClickListener {
            override fun onClick() {
                // Deletes by sessionId in ImModule, then broadcasts IM_SESSION_DELETED so
                // listeners can refresh before the deletion is reported.
                KvoModuleManager.getModule(ImModule::class.java).deleteSession(likeMeSession.sessionId)
                NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_SESSION_DELETED))
                LikeMeReporter.reportDelete(session as LikeMeSession)
            }
        }))
        dialogLinkManager.showCommonPopupDialog(DialogId.GamePublicSessonButtonDialog, buttonItems,
            true, true)
    }
}
