/*
 * Routes three handler messages and one notification to the single official-account window it
 * keeps at a time. Opening by AosConfig or by said pushes a fresh OfficialAccountWindow and fills
 * it from OfficialAccountsCache. Incoming notices are saved to the cache and appended to the
 * window when they belong to the open account. window and windowSaid name the open account and are
 * cleared when it detaches. The shared OaItemRegistry turns stored messages into cards for both
 * the window and this controller.
 */
package com.yy.im.oas

import android.os.Message
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.core.DefaultWindowController
import com.yy.appbase.data.oas.OfficialAccountsDb
import com.yy.appbase.service.IYYUriService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.framework.core.Environment
import com.yy.framework.core.Notification
import com.yy.framework.core.ui.AbstractWindow
import com.yy.hiyo.im.ImBaseMsgDef
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.oas.data.OfficialAccountsCache
import com.yy.im.oas.data.payload.BaseOaMessage
import com.yy.im.oas.data.payload.ImageCardData
import com.yy.im.oas.data.payload.TextCardData
import com.yy.im.oas.ui.OfficialAccountWindow
import com.yy.im.oas.ui.WindowCallback
import com.yy.im.session.bean.OfficialAccountBean

/**
 * The official accounts' windows: keeps each account's messages as they arrive (the cache), opens
 * an account's window with its cards, follows a card's link, and forgets an account's messages.
 */
class OfficialAccountController(env: Environment) : DefaultWindowController(env), WindowCallback {
    private val registry = OaItemRegistry()
    /**
     * The cache is built on first use.
     */
    private val cache by lazy { OfficialAccountsCache() }
    private var window: OfficialAccountWindow? = null
    private var windowSaid: String? = null

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW -> (msg.obj as? AosConfig)?.let { openWindow(it) }
            // The account's stored record supplies the name and avatar. When it can't be loaded,
            // no window opens and only a warning is logged.
            ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW_WITH_SAID -> (msg.obj as? String)?.let { said ->
                cache.loadAccount(said, object : ICommonCallback<OfficialAccountsDb> {
                    override fun onSuccess(data: OfficialAccountsDb, vararg args: Any?) {
                        openWindow(AosConfig(said, data.name, data.avatar ?: ""))
                    }

                    override fun onFail(errorCode: Int, errorReason: String?, vararg args: Any?) {
                        MLog.warn(TAG, "no messages of %s", said)
                    }
                })
            }
            // After deleting, an open window of that account is emptied rather than closed.
            ImBaseMsgDef.MSG_REMOVE_OFFICIAL_ACCOUNT_MSG -> (msg.obj as? String)?.let { said ->
                cache.deleteAccount(said)
                if (said == windowSaid) {
                    window?.refreshList(mutableListOf())
                }
            }
        }
    }

    override fun notify(notification: Notification) {
        if (notification.id != ChatNotificationDef.OFFICIAL_ACCOUNT_NOTIFY) {
            return
        }
        // A missing bean or account ends the notice with nothing saved.
        val bean = notification.extObj as? OfficialAccountBean ?: return
        val account = bean.officialAccountsDb ?: return
        // A message that carries no time of its own is dated by the notice that brought it.
        account.msgs.forEach { if (it.timestamp == 0L) it.timestamp = bean.sendTime }
        cache.saveAccount(account)
        // Only this notice's own messages are appended, not the whole cached list.
        if (account.said == windowSaid) {
            window?.appendList(toCards(account))
        }
    }

    /**
     * Messages that toCard cannot read are dropped, so there can be fewer cards than messages.
     */
    private fun toCards(account: OfficialAccountsDb): MutableList<BaseOaMessage> {
        return account.msgs.mapNotNull { registry.toCard(account.said, it) }.toMutableList()
    }

    private fun openWindow(config: AosConfig) {
        // Any window already open is popped without animation, so at most one is kept.
        window?.let { mWindowMgr.popWindow(false, it) }
        val w = OfficialAccountWindow(mContext, config, registry, this)
        window = w
        // Both fields are set before the push and the load, so notices arriving in between are
        // appended to the new window.
        windowSaid = config.said
        mWindowMgr.pushWindow(w, true)
        cache.loadAccount(config.said, object : ICommonCallback<OfficialAccountsDb> {
            override fun onSuccess(data: OfficialAccountsDb, vararg args: Any?) {
                // A load that finishes after this window was replaced or detached is ignored.
                if (window === w) {
                    w.refreshList(toCards(data))
                }
            }

            override fun onFail(errorCode: Int, errorReason: String?, vararg args: Any?) {
                MLog.info(TAG, "no messages of %s yet", config.said)
            }
        })
    }

    override fun onClose() {
        window?.let { mWindowMgr.popWindow(true, it) }
    }

    override fun onWindowDetach(window: AbstractWindow) {
        super.onWindowDetach(window)
        // The identity check keeps the detach of a replaced window from clearing the fields of the
        // window that replaced it.
        if (window === this.window) {
            this.window = null
            windowSaid = null
        }
    }

    /** A tap on a card follows the link of its button. */
    override fun onItemClick(config: AosConfig, msg: BaseOaMessage) {
        val url = when (msg) {
            is TextCardData -> msg.buttonUrl
            is ImageCardData -> msg.buttonUrl
            else -> ""
        }
        // Cards of other types and cards without a button link do nothing, and a missing URI
        // service is skipped.
        if (url.isNotEmpty()) {
            ServiceManagerProxy.getService(IYYUriService::class.java)?.handleUriString(url)
        }
    }

    /**
     * Long presses are not consumed.
     */
    override fun onItemLongClick(config: AosConfig, msg: BaseOaMessage): Boolean = false

    override fun onItemExpose(config: AosConfig, msg: BaseOaMessage) {
        // Only the card object in memory is marked; nothing is saved here.
        msg.isRead = true
    }

    companion object {
        private const val TAG = "OfficialAccountController"
    }
}
