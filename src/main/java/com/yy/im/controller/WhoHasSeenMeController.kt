/*
 * Keeps the current user's list of profile visitors in step with the server and shows it in a
 * window. Ten seconds after startup, unless the growth config hides the entrance, it fetches the
 * records once and then fetches again on every home-page access push. Each successful response
 * stores the paging state and a per-user start time, writes the items to the user's database box
 * and reloads the whole box into the shared records list, sorted newest first. That list backs the
 * window, the entrance time answered synchronously and the entrance time broadcast after each
 * reload.
 */
package com.yy.im.controller

import android.os.Message
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.core.DefaultController
import com.yy.appbase.data.AccessRecordDbBean
import com.yy.appbase.data.BaseDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.notify.NotificationIdDef
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.GrowthBusinessConfig
import com.yy.base.event.fw.FWEvent
import com.yy.base.event.fw.FWEventActionKey
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlags
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.Environment
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.IProtoCallback
import com.yy.hiyo.proto.callback.IProtoNotify
import com.yy.im.messagedefs.ChatMessageDef
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.module.whohasseenme.WhoHasSeenMeNotifier
import com.yy.im.module.whohasseenme.WhoHasSeenMeWindow
import common.Page
import net.ihago.base.api.accessrecords.AccessInfo
import net.ihago.base.api.accessrecords.AccessNotify
import net.ihago.base.api.accessrecords.EAccessNotifyUri
import net.ihago.base.api.accessrecords.GetUserHomePageAccessRecordsReq
import net.ihago.base.api.accessrecords.GetUserHomePageAccessRecordsRsp

/**
 * @Description WhoHasSeenMe管理类
 */
class WhoHasSeenMeController(env: Environment) : DefaultController(env) {

    private val TAG = "WhoHasSeenMeController"

    /**
     * The uid is appended to this key, so each account keeps its own value; uid 123 gives
     * key_last_request_start_time123.
     */
    private val LAST_REQUEST_START_TIME_KEY = "key_last_request_start_time"

    /**
     * The start time sent with each request stays 1 until a stored value or a successful response
     * replaces it.
     */
    private var startTime = 1L
    /**
     * This paging state goes out with each request and is replaced by the page from every
     * successful response.
     */
    private var page = Page(0, 0, 50, 0)
    /**
     * The box is resolved on first use for the user current at that time; the save and reload
     * paths check it for null before using it.
     */
    private val box by lazy {
        ServiceManagerProxy.getInstance().getService(IDBService::class.java).boxForCurUser(AccessRecordDbBean::class.java)
    }

    private var window: WhoHasSeenMeWindow? = null
    /**
     * The same instance is passed to the window, and reloads clear and refill it in place instead
     * of replacing it.
     */
    private val records = ArrayList<AccessRecordDbBean>()


    init {
        // The value is read once at construction, with the uid current at that moment forming the
        // key.
        startTime = SettingFlags.getLongValue("$LAST_REQUEST_START_TIME_KEY${AccountUtil.getUid()}", 1L)
    }


    private fun saveStartTime(time: Long) {
        MLog.debug(TAG, "update getAccessRecords startTime:$time")

        startTime = time
        // Persisting the time lets a later session's first request use the server-given time
        // instead of 1.
        SettingFlags.setLongValue("$LAST_REQUEST_START_TIME_KEY${AccountUtil.getUid()}", time)
    }


    override fun notify(notification: Notification) {
        super.notify(notification)
        // Fetching starts only on this startup notification, so records stay empty until it
        // arrives.
        if (notification.id == NotificationDef.N_STARTUP_FINISHED_AFTER_10_SECONDS) {
            if (shouldHideEntrance()) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "return by hideEntrance.")
                }
                return
            }
            registerProtoNotify()
        }
    }


    private fun registerProtoNotify() {
        MLog.debug(TAG, "register success.")
        // The first fetch runs before the push listener is registered; later fetches come only
        // from pushes.
        requestAccessRecords()
        ProtoManager.getInstance()
            .registerNotify(notifyListener)
    }


    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // The hide check runs before every message is dispatched, so a hidden entrance also blocks
        // opening the list.
        if (shouldHideEntrance()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "handleMessage return by hideEntrance.")
            }
            return
        }
        when (msg.what) {
            BaseMsgDef.OPEN_WHO_HAS_SEEN_ME_LIST -> {
                showWindow()
            }

        }
    }


    override fun handleMessageSync(msg: Message): Any? {
        // The who-has-seen-me row's time: the newest record's access time, as
        // IM_UPDATE_WHO_HAS_SEEN_ENTRANCE_TIME carries it; nothing before a record is kept.
        if (msg.what == ChatMessageDef.GET_WHO_HAS_SEEN_ENTRANCE_TIME) {
            return records.firstOrNull()?.accessTime
        }
        return super.handleMessageSync(msg)
    }


    private fun showWindow() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "showWindow")
        }

        // The window is built once and reused; its close callback pops it off the window stack.
        if (window == null) {
            window = WhoHasSeenMeWindow(mContext, this, records) {
                mWindowMgr.popWindow(true)
            }
        }
        // The window is pushed and refreshed on every open, so reopening works against the current
        // list, and the report carries the record count at that moment.
        mWindowMgr.pushWindow(window, true)
        window?.refresh()
        WhoHasSeenMeNotifier.reportWindowShow(records.size)
    }


    private val notifyListener = object : IProtoNotify<AccessNotify> {
        // This names the service whose AccessNotify pushes this listener receives.
        override fun serviceName(): String = "net.ihago.base.api.accessrecords"

        override fun onNotify(notify: AccessNotify) {
            // Only home-page access pushes trigger a new fetch; other URIs are ignored.
            when (notify.uri) {
                EAccessNotifyUri.kUriAccessUserHomePage -> {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "AccessInfo notify:$notify")
                    }

                    requestAccessRecords()
                }

                else -> {}
            }
        }
    }

    private fun requestAccessRecords() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "start getAccessRecords")
        }

        // Sending the stored page and start time means each fetch continues from the last
        // successful response.
        val req = GetUserHomePageAccessRecordsReq.Builder()
            .page(page)
            .start_time(startTime)
            .build()
        ProtoManager.getInstance().sendRpc(req, object : IProtoCallback<GetUserHomePageAccessRecordsRsp>() {
            // Both retry hooks return false, so a timeout or error only logs and leaves page and
            // start time unchanged for the next fetch.
            override fun retryWhenTimeout(canRetry: Boolean): Boolean {
                MLog.error(TAG, "getAccessRecords timeout.")
                return false
            }

            override fun retryWhenError(canRetry: Boolean, reason: String?, code: Int): Boolean {
                MLog.error(TAG, "getAccessRecords error:$reason")
                return false
            }

            override fun onResponse(message: GetUserHomePageAccessRecordsRsp, code: Long, msg: String?) {
                MLog.debug(TAG, "getAccessRecords onResponse, code:$code, msg:$msg, message:$message")
                // A non-success code changes no state and sends no notification.
                if (ProtoManager.isSuccessCode(code)) {
                    page = message.page
                    saveStartTime(message.start_time)
                    saveAccessRecords(message.items)
                    // The database write and reload are started before listeners receive this
                    // response's raw items in extObj.
                    val notification = Notification.obtain(NotificationIdDef.WHO_HAS_SEEN_ME_NEW_MSG).also {
                        it.extObj = message.items
                    }
                    NotificationCenter.getGlobalInstance().notify(notification)
                    // The visitor-added event carries only the count of items in this response and
                    // is skipped when the item list is null.
                    message.items?.let {
                        FWEvent.sendEventAsync(2,
                            this@WhoHasSeenMeController,
                            FWEventActionKey.FWAction_On_Visitor_Add,
                            it.size)
                    }
                }
            }
        })
    }


    private fun shouldHideEntrance(): Boolean {
        val configData = UnifyConfig.getConfigData(BssCode.GROWTH_BUSINESS)
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "hideEntrance config:$configData")
        }

        // A missing or differently typed config leaves the entrance shown.
        if (configData is GrowthBusinessConfig) {
            // The switch is checked before the per-uid blacklist, and either one hides the
            // entrance.
            configData.data.whoHasSeenMe.run {
                if (hideEntrance) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "hideEntrance:true, by switch.")
                    }
                    return true
                }

                if (blacklist.contains(AccountUtil.getUid())) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "hideEntrance: true, by blacklist.")
                    }
                    return true
                }
            }
        }

        return false
    }


    private fun saveAccessRecords(items: List<AccessInfo>) {
        if (box == null) {
            MLog.error(TAG, "DBService is not available.")
            return
        }

        // Each item's user fields and page value are flattened into one bean.
        val array = items.map {
            AccessRecordDbBean(
                it.user.uid,
                it.page.value,
                it.access_time,
                it.user.nick,
                it.user.avatar,
                it.user.birthday,
                it.user.sex,
                it.user.hometown
            )
        }
        // After writing, the whole box is reloaded, so records holds every stored visitor and not
        // just this response's items.
        box.updateItems(array, true)
        reloadRecordsFromDb()
    }


    private fun reloadRecordsFromDb() {
        if (box == null) {
            MLog.error(TAG, "DBService is not available.")
            return
        }

        // Loading is asynchronous, and a null result leaves the current list untouched.
        box.getAll(object : MyBox.IGetItemsCallBack<BaseDBBean> {
            override fun onLoaded(items: ArrayList<BaseDBBean>?) {
                if (items != null) {
                    records.clear()
                    records.addAll(items as ArrayList<AccessRecordDbBean>)
                    // Times 100, 300 and 200 sort to 300, 200, 100, and 300 is broadcast as the
                    // entrance time; an empty box broadcasts the current time instead.
                    records.sortWith(AccessTimeComparator)
                    NotificationCenter.getGlobalInstance()
                        .notify(
                            Notification.obtain(
                                ChatNotificationDef.IM_UPDATE_WHO_HAS_SEEN_ENTRANCE_TIME,
                                if (records.isEmpty()) System.currentTimeMillis() else records.first().accessTime
                            )
                        )
                }
            }
        })
    }

}
