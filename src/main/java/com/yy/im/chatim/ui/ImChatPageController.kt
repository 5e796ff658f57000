/*
 * Drives one IM chat page at a time. An IM_ROOM_SHOW message, always handled on the main thread,
 * builds an IMModule, takes its IMContext, pushes a ChatWindow and tells ImService which uid is
 * being chatted with. Window lifecycle callbacks are forwarded to the module, and registered
 * messages and the logout notification are routed to view models on the shared imContext.
 * imContext, chatPresenter, currChatUid, gameWindow and presenterWindow are set together in
 * initChat and cleared together when the presenter's window detaches. Until then, logout, onClose
 * and the invite-hide path can pop the window and null gameWindow on their own.
 */
package com.yy.im.chatim.ui

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.PopupWindow
import com.yy.appbase.banned.BannedDialog
import com.yy.appbase.constant.WindowNameDef
import com.yy.appbase.notify.NotificationIdDef
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResourceUtils
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.Environment
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.framework.core.ui.AbstractWindow
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager
import com.yy.hiyo.emotion.base.emoji.EmojiManager
import com.yy.hiyo.im.ImService
import com.yy.hiyo.im.base.ImRecommendGameInfoManager
import com.yy.hiyo.mvp.base.MvpController
import com.yy.im.R
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMModule
import com.yy.im.controller.ImOufOfLineManager
import com.yy.im.messagedefs.ChatMessageDef
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.module.room.GameStateManager
import com.yy.im.module.room.lifeevent.ImLifeListenerHub
import org.json.JSONObject

class ImChatPageController(ev: Environment) : MvpController(ev), INotify,
    BackPressHandler {

    /**
     * Comes from the IMModule built in initChat; every view-model call goes through imContext?.,
     * so messages that arrive with no chat open are dropped.
     */
    private var imContext: IMContext? = null
    private var chatPresenter: IMModule? = null
    /**
     * The same hub instance is passed to every IMModule this controller creates, not one per chat.
     */
    private val mImLifeEventDispatcher by lazy { ImLifeListenerHub() }
    /**
     * Taken from the bundle's targetUid, falling back to 0; it is also sent with
     * IM_CHAT_WINDOW_HIDDEN and to ImService.
     */
    private var currChatUid = 0L

    private var popupWindow: PopupWindow? = null

    /**
     * Nulled as soon as the window is popped, so onClose and IM_ROOM_HIDE do not pop it a second
     * time.
     */
    private var gameWindow: ChatWindow? = null

    /**
     * Kept apart from gameWindow so that onWindowDetach can still recognise the presenter's window
     * after gameWindow has already been nulled.
     */
    private var presenterWindow: AbstractWindow? = null

    private val mDialogLinkManager by lazy { DialogLinkManager(context) }

    init {
        EmojiManager.init()
        GameStateManager.registerLifecycle()
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_LOGIN_OUT, this)
        registerMessage(ChatMessageDef.IM_SEND_LOCAL_GAME_INVITE) // 发送游戏消息，界面要层级处理
        registerMessage(ChatMessageDef.IM_SHOW_GUIDE)
        registerMessage(BaseMsgDef.IM_FAST_INPUT_SHOW_FROM_MORE_GAME)
        registerMessage(ChatMessageDef.IM_FAST_INPUT_SHOW)
        registerMessage(ChatMessageDef.IM_GAME_INVITE_CANCEL)
        registerMessage(ChatMessageDef.IM_GAME_VERSION_INCOMPATIBLE)
        registerMessage(BaseMsgDef.ENTER_VOICE_ROOM_CLOSE_IM_MIC)
    }

    override fun notify(notification: Notification?) {
        super.notify(notification)

        notification ?: return
        if (notification.id == NotificationDef.N_LOGIN_LOGIN_OUT) {
            imContext?.imTopBarVM?.onLogout()

            if (gameWindow != null) {
                // Nulling gameWindow right after the pop means onClose and IM_ROOM_HIDE find
                // nothing to pop afterwards.
                mWindowMgr.popWindow(false, gameWindow)
                gameWindow = null
            }
            ImRecommendGameInfoManager.clearImTargetUidRecommendGameData()
        }
    }

    override fun onWindowAttach(abstractWindow: AbstractWindow?) {
        super.onWindowAttach(abstractWindow)
        chatPresenter?.onStart()
    }

    override fun beforeWindowHide(abstractWindow: AbstractWindow?) {
        super.beforeWindowHide(abstractWindow)
        chatPresenter?.onReleaseView()
    }

    /**
     * Drops the presenter, context and uid when the presenter's own window detaches, so later
     * messages that reach imContext?. calls do nothing until the next IM_ROOM_SHOW.
     */
    override fun onWindowDetach(abstractWindow: AbstractWindow?) {
        super.onWindowDetach(abstractWindow)
        if (abstractWindow !== presenterWindow) {
            return
        }
        presenterWindow = null
        chatPresenter?.onDestroy()
        // gameWindow may already be null here if logout, onClose or the invite-hide path cleared
        // it first.
        if (abstractWindow === gameWindow) {
            gameWindow = null
        }

        imContext = null
        chatPresenter = null
        currChatUid = 0L
    }

    override fun onWindowHidden(abstractWindow: AbstractWindow?) {
        super.onWindowHidden(abstractWindow)
        chatPresenter?.onStop()
        popupWindow?.dismiss()

        // Sent on every hide; currChatUid is 0 when no chat has been initialised.
        Notification.obtain(ChatNotificationDef.IM_CHAT_WINDOW_HIDDEN, currChatUid)
            .apply { NotificationCenter.getGlobalInstance().notify(this) }

        // If the window hides while an invite is in progress, the chat is torn down. gameWindow is
        // moved into a local and nulled first so later close paths skip it, and ImService's
        // current uid is reset to 0.
        if (imContext?.gameVM?.isInviting() == true) {
            val win = gameWindow
            gameWindow = null

            val service = getServiceManager().getService(ImService::class.java) as ImService
            service.setCurrChatUid(0)

            // The pop is posted to the main thread rather than done inside the hide callback; the
            // local win keeps the reference after the field is cleared.
            YYTaskExecutor.postToMainThread {
                if (win != null) {
                    mWindowMgr.popWindow(false, win)
                }
            }
            // The inviting flag is cleared at once, before the posted pop has run.
            imContext?.gameVM?.setInviting(false)

        }
    }

    override fun onWindowShown(abstractWindow: AbstractWindow?) {
        super.onWindowShown(abstractWindow)
        chatPresenter?.onResume()
    }

    override fun onWindowBackKeyEvent(): Boolean {
        return handleBackKey()
    }

    /**
     * Always returns true, so back never falls through to default handling. The input view model
     * gets the first chance to consume it; otherwise click state is refreshed and the top bar
     * handles back.
     */
    fun handleBackKey(): Boolean {
        if (imContext?.imInputVm?.handleBackPress() == true) {
            return true
        }
        imContext?.imClickEventVM?.onRefresh()
        imContext?.imTopBarVM?.onBack()
        return true
    }

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)

        msg ?: return

        if (msg.what == ChatMessageDef.IM_SHOW_GUIDE) {
            imContext?.imGuideVM?.showGuide()

        } else if (msg.what == BaseMsgDef.IM_ROOM_HIDE) {
            if (gameWindow != null) {
                // Unlike the logout path, gameWindow is not nulled here; it is cleared later by
                // onWindowDetach or onClose.
                mWindowMgr.popWindow(true, gameWindow)
            }
        } else if (msg.what == ChatMessageDef.IM_SEND_LOCAL_GAME_INVITE) {
            imContext?.gameVM?.onSendLocalGameInvite(msg)

        } else if (msg.what == BaseMsgDef.SHOW_BANNED_DIALOG) {
            if (msg.obj is String) {
                showBannedDialog(msg.obj as String)
            }
        }
    }

    /**
     * Dispatch runs inline on the main thread or is posted there, but the return value always
     * comes from super. When the message is posted, this method returns before dispatch has run.
     */
    override fun handleMessageSync(msg: Message): Any? {
        if (YYTaskExecutor.isMainThread()) {
            dispatchMainThreadMessage(msg)

        } else {
            YYTaskExecutor.postToMainThread {
                dispatchMainThreadMessage(msg)
            }
        }

        return super.handleMessageSync(msg)
    }

    /**
     * Nothing is shown unless the JSON has a "time" key; malformed JSON is caught and logged
     * rather than thrown.
     */
    private fun showBannedDialog(str: String?) {
        str ?: return
        try {
            val jsonObject = JSONObject(str)
            var bannedTime = 0L
            if (jsonObject.has("time")) {
                // optInt yields an Int that is widened to Long, so {"time":3600} gives bannedTime
                // 3600L.
                bannedTime = jsonObject.optInt("time").toLong()
                val bannedDialog = BannedDialog(
                    mContext,
                    ResourceUtils.getString(R.string.tips_im_baned),
                    ResourceUtils.getString(R.string.tips_im_baned_tittle),
                    "",
                    0L,
                    bannedTime,
                    2
                )
                bannedDialog.setAppealBtnVisibility(View.GONE)
                bannedDialog.show()
            }
        } catch (e: Exception) {
            MLog.error("AbsSendMsgAdapter", "reason :%s", e.toString())
        }

    }

    private fun dispatchMainThreadMessage(message: Message) {

        if (RuntimeContext.sIsDebuggable) {
            MLog.debug(
                "IMPageController",
                "handleMessageSyncOnMainThread msg Bundle: %s",
                message.data
            )
        }

        // Message ids that are not listed here are ignored.
        when (message.what) {
            BaseMsgDef.IM_ROOM_SHOW -> {
                // Safe to receive while a chat is open, because initChat closes the current window
                // first.
                initChat(message.data)
            }

            BaseMsgDef.IM_FAST_INPUT_SHOW_FROM_MORE_GAME,
            ChatMessageDef.IM_FAST_INPUT_SHOW -> {
                // nothing to do for these here
            }
            ChatMessageDef.IM_GAME_INVITE_CANCEL -> {
                imContext?.gameVM?.onGameInviteCancelled(message)
            }
            ChatMessageDef.IM_GAME_VERSION_INCOMPATIBLE -> {
                imContext?.gameVM?.onGameVersionIncompatible(message)
            }
            BaseMsgDef.ENTER_VOICE_ROOM_CLOSE_IM_MIC -> {
                imContext?.imTopBarVM?.closeMic()
            }
        }
    }

    override fun onClose() {
        chatPresenter?.onPause()
        // Runs on every close, even when no window is open.
        ImOufOfLineManager.INSTANCE.onRoomExit()

        // The exit notification and the pop happen only while a chat window is open; gameWindow is
        // nulled either way.
        if (gameWindow != null) {
            NotificationCenter.getGlobalInstance()
                .notify(Notification.obtain(NotificationIdDef.EXIT_IM_CHAT_PAGE))
            mWindowMgr.popWindow(true, gameWindow)
        }
        gameWindow = null
    }

    override fun canClose(): Boolean {
        // Closing is allowed only when the window behind the chat is a home-page window; any other
        // view behind it, or none, returns false.
        val behind = onGetViewBehind(gameWindow)
        if (behind is AbstractWindow) {
            return WindowNameDef.isHomePage(behind.name)
        }

        return false
    }

    private fun initChat(bundle: Bundle?) {
        // Opening a new chat while one is showing first pauses the old presenter and pops its
        // window through onClose.
        if (gameWindow != null) {
            onClose()
        }

        chatPresenter = IMModule(
            this,
            bundle,
            this,
            mImLifeEventDispatcher,
            mDialogLinkManager
        )

        imContext = chatPresenter?.imContext

        currChatUid = imContext?.mMsgBundle?.targetUid ?: 0L

        // The !! throws if the new module exposes no imContext; presenterWindow is pointed at the
        // same window so that its detach triggers the cleanup.
        gameWindow = ChatWindow(imContext!!, this)
        presenterWindow = gameWindow
        mWindowMgr.pushWindow(gameWindow, true)


        val service = getServiceManager().getService(ImService::class.java) as ImService
        // On the paths shown, this uid is reset to 0 only by the invite-hide path in
        // onWindowHidden.
        service.setCurrChatUid(currChatUid)

    }

    companion object
}
