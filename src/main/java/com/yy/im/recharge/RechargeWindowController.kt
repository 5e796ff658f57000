/*
 * Opens a recharge chat window for the target uid carried by GOTO_RECHARGE_OFFICIAL_PAGE.
 * handleMessage stores mTargetUid before openRechargeWindow runs, because the window and every
 * notification filter read it. Three global notifications, registered on construction, are
 * forwarded to the page: a reload, an update to a message addressed to the target, and a new
 * message in the session between the current account and the target. Window lifecycle callbacks
 * drive the OfficialModule and the shared RechargeDispatcher. loadSessionMessages returns one
 * session's stored messages, sorted, and writes read and status changes back on a background task.
 */
package com.yy.im.recharge

import android.os.Message
import android.view.View
import com.yy.appbase.AppbaseMsgDef
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.core.DefaultWindowController
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.IDBService
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.Environment
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.ui.AbstractWindow
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.chatim.OfficialModule
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.ExpiredMsgFilter
import com.yy.im.module.room.RoomUserListCallbacks
import com.yy.im.module.room.callback.MsgUiCallback
import com.yy.im.module.room.data.OfficialGamePushInfo
import com.yy.im.module.room.utils.MessageActionUtils
import com.yy.im.recharge.banner.BannerPresenter
import com.yy.im.recharge.base.RechargeDispatcher
import com.yy.im.recharge.tab.RechargeTabPresenter
import java.util.ArrayList
import java.util.Collections

class RechargeWindowController(env: Environment) : DefaultWindowController(env), MsgUiCallback {


    private var rechargeWindow: RechargeWindow? = null
    private var chatLifecycle: OfficialModule? = null
    /**
     * Stays 0 until a message carries target_uid. Any later message with that key replaces it,
     * even one that does not open the window.
     */
    private var mTargetUid: Long = 0
    private var rechargeAdapter: RechargeTabPresenter? = null

    /**
     * Created lazily in initPanels and shared by the tab and banner presenters. It is cleared on
     * detach, so the next open builds a new one.
     */
    private var rechargePanel: RechargeDispatcher? = null
    private var rechargeHeader: BannerPresenter? = null

    /**
     * Registration happens once for the controller's lifetime, so notifications arrive even with
     * no window. Each branch in notify therefore checks rechargeWindow.
     */
    init {
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdFifteenth, this)
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdSixteenth, this)
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_ADD_NEW_MSG, this)
    }

    override fun handleMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        val bundle = msg.data
        // The uid is taken before dispatch, so openRechargeWindow builds the window for the new
        // target.
        if (bundle != null && bundle.containsKey("target_uid")) {
            mTargetUid = bundle.getLong("target_uid")
        }
        when (msg.what) {
            AppbaseMsgDef.GOTO_RECHARGE_OFFICIAL_PAGE -> openRechargeWindow()
        }
    }

    override fun notify(notification: Notification?) {
        notification?.run {
            when (id) {
                ChatNotificationDef.notifIdFifteenth -> rechargeWindow?.chatView?.loadMessages()
                ChatNotificationDef.notifIdSixteenth -> {
                    // Senders of this id must put an ImMessageDBBean in extObj, because any other
                    // type fails the cast.
                    val message = extObj as ImMessageDBBean
                    // Only messages addressed to the current target update the page.
                    if (rechargeWindow != null && message.toUserId == this@RechargeWindowController.mTargetUid) {
                        rechargeWindow?.chatView?.updateMessage(message)
                    }
                }
                ChatNotificationDef.IM_ADD_NEW_MSG -> {
                    val message = extObj as ImMessageDBBean
                    if (rechargeWindow != null && message.sessionId != null
                            && message.sessionId == Utils.getSessionId(AccountUtil.getUid(), mTargetUid)) {
                        rechargeWindow?.chatView?.addMessage(message)
                    }
                }
            }
        }
    }


    /**
     * Does nothing until the window and its page exist. Both presenters get their holder views
     * from the page and the same dispatcher, so they must be built after openRechargeWindow
     * assigns rechargeWindow.
     */
    private fun initPanels() {
        if(rechargePanel == null) {
            rechargePanel = RechargeDispatcher()
        }
        rechargeWindow?.chatView?.let {view->
            rechargePanel?.let {
                rechargeAdapter = RechargeTabPresenter(mContext,rechargeWindow?.chatView?.tabHolder,
                        it,rechargeWindow)
                rechargeHeader = BannerPresenter(mContext,rechargeWindow?.chatView?.bannerHolder,it)
            }
        }
    }

    /**
     * A window left from an earlier open is popped first. A fresh OfficialModule and window are
     * then built for the current mTargetUid.
     */
    private fun openRechargeWindow() {
        rechargeWindow?.run {
            mWindowMgr.popWindow(false, this)
        }
        chatLifecycle = OfficialModule(this, RechargeMsgCallback(this))
        // chatLifecycle was assigned on the previous line, so it is not null here.
        rechargeWindow = RechargeWindow(mContext, this, this, mTargetUid, chatLifecycle!!.officialContext)
        mWindowMgr.pushWindow(rechargeWindow, true)
        initPanels()
    }

    /**
     * Returns the page's message list, or null when there is no window.
     */
    override fun getMessages(): MutableList<IIMdata>? {
        return rechargeWindow?.chatView?.messages
    }

    override fun onWindowAttach(abstractWindow: AbstractWindow?) {
        super.onWindowAttach(abstractWindow)
        chatLifecycle?.run {
            onStart()
        }
        abstractWindow?.run {
            rechargePanel?.onWindowAttach(this)
        }
    }

    /**
     * Destroys the module, then drops the dispatcher and both presenters. rechargeWindow and
     * chatLifecycle are kept until back is pressed or the window is reopened.
     */
    override fun onWindowDetach(abstractWindow: AbstractWindow?) {
        super.onWindowDetach(abstractWindow)
        chatLifecycle?.run {
            onDestroy()
        }
        abstractWindow?.run {
            rechargePanel?.onWindowDetach(this)
        }
        rechargePanel = null
        rechargeAdapter=null
        rechargeHeader = null
    }

    override fun onWindowShown(abstractWindow: AbstractWindow?) {
        super.onWindowShown(abstractWindow)
        chatLifecycle?.run {
            onResume()
        }
        // Announces the target uid as the entered chat page each time the window is shown.
        // onWindowHidden sends notifIdEighth with the same uid.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_ENTER_CHAT_PAGE, mTargetUid))
        if (abstractWindow != null) {
            rechargePanel?.onWindowShown(abstractWindow)
        }
    }

    override fun onWindowHidden(abstractWindow: AbstractWindow?) {
        super.onWindowHidden(abstractWindow)
        chatLifecycle?.run {
            onStop()
        }
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.notifIdEighth, mTargetUid))
        if (abstractWindow != null) {
            rechargePanel?.onWindowHidden(abstractWindow)
        }
    }

    /**
     * Clearing rechargeWindow makes the notify branches stop forwarding to the page.
     */
    override fun onBackClick(view: View?) {
        if (rechargeWindow != null) {
            rechargeWindow?.run {
                mWindowMgr.popWindow(true, this)
            }
            rechargeWindow = null
        }
    }

    override fun onMessageClick(view: View?, a: ChatMessageData?) {
        
    }

    override fun onMessageLongClick(view: View?, a: ChatMessageData?) {
        MessageActionUtils.handleMessageLongClick(view, a)
    }

    override fun onJump(s: String?, s1: String?) {
        MessageActionUtils.handleJump(s, s1)
    }

    override fun onOpenUrl(s: String?) {
        MessageActionUtils.handleOpenUrl(s)
    }

    /**
     * Returns without answering when the callback is null. If the current user has no box, it
     * answers with an empty list.
     */
    override fun loadSessionMessages(s: String?, a: RoomUserListCallbacks.UserListCallback?) {
        if (a == null) {
            return
        }
        val box = (serviceManager.getService(IDBService::class.java) as IDBService).boxForCurUser(ImMessageDBBean::class.java)
                ?: run {
                    a.onUsersLoaded(emptyList())
                    return
                }
        // Loading is asynchronous, so the callback runs whenever the box delivers every stored
        // message.
        box.getAll(object : MyBox.IGetItemsCallBack<ImMessageDBBean> {
            override fun onLoaded(from: ArrayList<ImMessageDBBean>?) {
                val list = ArrayList<ChatMessageData>()
                if (from != null && from.size > 0) {
                    // Expired messages are removed first, so they are neither returned nor
                    // updated.
                    val temp = ExpiredMsgFilter().filterExpired(from)
                    val updateList = ArrayList<ImMessageDBBean>()
                    var needUpdate = false
                    // Only the unread messages of session s are marked read.
                    for (iter in temp) {
                        if (!iter.isRead && iter.sessionId == s) {
                            iter.isRead = true
                            needUpdate = true
                        }
                        // Only messages whose sessionId equals s go into the result. A status of 2
                        // is rewritten to 1, and msgType 20 messages get extObj parsed from
                        // reserve3.
                        if (iter.sessionId != null && iter.sessionId == s) {

                            if (iter.status == 2) {
                                iter.status = 1
                                needUpdate = true
                            }

                            if (iter.msgType == 20) {
                                iter.extObj = JsonParser.parseJsonObject(iter.reserve3, OfficialGamePushInfo::class.java)
                            }
                            list.add(ChatMessageData(iter))
                        }
                        if (needUpdate) {
                            updateList.add(iter)
                        }
                    }
                    // The database write runs on a background task, and the result is delivered
                    // without waiting for it.
                    YYTaskExecutor.execute(object : Runnable {
                        override fun run() {
                            if (updateList.size > 0) {
                                box.updateItems(updateList, true)
                            }
                        }
                    })
                    // Sorting happens after filtering, so the list reaches the callback in
                    // comparator order.
                    Collections.sort(list, ChatMessageData.comparator())
                }
                // Called even when nothing was loaded, in which case the list is empty.
                a.onUsersLoaded(list)
            }
        })
    }

    override fun onMenuClick() {
        MessageActionUtils.handleMenuClick()
    }

    override fun onUserClick(l: Long?) {
        MessageActionUtils.handleUserClick(l)
    }

    override fun onCopyText(s: String?) {
        MessageActionUtils.handleCopyText(s)
    }

    override fun onViewCreated() {
        
    }

    override fun onViewShown() {
    }

    override fun onViewHidden() {
    }
}
