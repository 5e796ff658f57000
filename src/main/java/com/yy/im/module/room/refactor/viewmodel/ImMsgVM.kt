/*
 * Backs a one-to-one chat screen: it loads the stored rows of the session between the current user
 * and mTargetUid, turns them into display rows and pushes them through screenData, which onInit
 * hands to the public-screen view model to observe. After onInit registers it with the global
 * NotificationCenter, notify replaces, adds or updates rows as they arrive, and onDestroy removes
 * those registrations. The send methods check the blacklist and the network, then build the
 * request and its database row on a background task through ImDataFactory and pass both to the IM
 * send service. Registered IMMessageListener objects see each parsed row and each built list, and
 * messageMyBox is the store that loading, saving, status resets and deletes all share.
 */
package com.yy.im.module.room.refactor.viewmodel

import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.appsflyer.AppsFlyerEvent
import com.yy.appbase.appsflyer.AppsFlyerHelper
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.extensions.orZero
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.ui.toast.TopToastUtils
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.SingleToastUtil
import com.yy.base.utils.StringUtils
import com.yy.base.utils.network.NetworkUtils
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.im.ImDataFactory
import com.yy.hiyo.im.ImService
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.im.base.data.ImMsgScreenData
import com.yy.hiyo.im.base.data.ListDataState
import com.yy.hiyo.relation.base.blacklist.IBlacklistService
import com.yy.im.R
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMMessageListener
import com.yy.im.chatim.IMViewModel
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.ExpiredMsgFilter
import com.yy.im.parse.ImMsgParseDispatcher

class ImMsgVM : IMViewModel(), INotify {

    /**
     * Store of the current user's message rows, resolved on first use; when no database service is
     * found it is null and every call made on it is skipped.
     */
    private val messageMyBox: MyBox<ImMessageDBBean>? by lazy {
        ServiceManagerProxy.getService(IDBService::class.java)?.boxForCurUser(ImMessageDBBean::class.java)
    }
    /**
     * Each value set here reaches the observing public screen; its state tells the view whether
     * the rows replace the list (CLEAR), are appended (ADD) or replace matching rows (UPDATE).
     */
    private val screenData = MutableLiveData<ImMsgScreenData>()
    /**
     * Kept free of duplicates by addListener and emptied in onDestroy.
     */
    private val listeners = mutableListOf<IMMessageListener>()

    /**
     * msgType values whose rows are still parsed and handed to listeners but are left out of the
     * shown list; filled in onInit and cleared in onDestroy.
     */
    private val hiddenMsgTypes = mutableListOf<Int>()

    /**
     * Reads the Android context from the IMContext, so it must not be touched before onInit has
     * set the MVP context.
     */
    private val imMsgParseDispatch: ImMsgParseDispatcher by lazy {
        ImMsgParseDispatcher((getMvpContext() as IMContext).context)
    }

    /**
     * Computed once from the current uid and mTargetUid, so mTargetUid must be set before the
     * first read, which happens in onInit through loadMessages.
     */
    private val sessionId: String by lazy {
        Utils.getSessionId(AccountUtil.getUid(),mTargetUid)
    }

    override fun onInit(mvpContext: IMContext) {
        super.onInit(mvpContext)
        NotificationCenter.getGlobalInstance().apply {
            register(NotificationDef.N_FOREGROUND_CHANGE, this@ImMsgVM)
            register(NotificationDef.N_LOGIN_LOGIN_OUT, this@ImMsgVM)
            //立即刷新消息列表
            register(ChatNotificationDef.IM_MSG_LIST_REFRESH, this@ImMsgVM)
            // 实时消息通知
            register(ChatNotificationDef.IM_ADD_NEW_MSG, this@ImMsgVM)
            register(ChatNotificationDef.IM_MSG_UPDATE, this@ImMsgVM)
            register(ChatNotificationDef.IM_MSG_LIST_RELOAD, this@ImMsgVM)
        }
        hiddenMsgTypes.add(40)
        hiddenMsgTypes.add(6)
        hiddenMsgTypes.add(16)
        hiddenMsgTypes.add(27)
        hiddenMsgTypes.add(3)
        // They are left out of the rows received while the list is open too; a game's result (59)
        // shows as its result line, a row of its own.
        hiddenMsgTypes.add(59)

        // Linking screenData before loading means the first CLEAR, the one marked isInit, reaches
        // an observer that is already attached.
        mvpContext.imPublicScreenVM.observeScreenData(screenData)

        // replace is true only for this first load, so both the screen state and the listeners
        // treat it as the init.
        loadMessages(sessionId,true)
    }

    override fun notify(notification: Notification?) {
        if(notification == null){
            MLog.error("ChatModel","notify is null!!")
            return
        }
        when{
            // Both ids carry a whole list in extObj; only the rows of this session are kept and
            // they replace the shown list on the main thread. replace is false here, so this is
            // not treated as the init. Any extObj that is not a MutableList is ignored.
            notification.id == ChatNotificationDef.IM_MSG_LIST_REFRESH || notification.id == ChatNotificationDef.IM_MSG_LIST_RELOAD ->{
                if(notification.extObj is MutableList<*>){
                    YYTaskExecutor.postToMainThread(Runnable {
                        screenData.value = ImMsgScreenData(buildMessageList(notification.extObj as MutableList<*>, sessionId,false), ListDataState.CLEAR)
                    })
                }
            }
            // A row is added only when it is from or to mTargetUid, with a null uid or toUserId
            // counted as 0. Unlike addReceivedMessages, the row is not parsed, not checked against
            // hiddenMsgTypes and not passed to listeners. Setting value directly requires this
            // notification to arrive on the main thread.
            notification.id == ChatNotificationDef.IM_ADD_NEW_MSG -> {
                if (notification.extObj is ImMessageDBBean) {
                    val uBean = notification.extObj as ImMessageDBBean
                    val fromUserId = uBean.uid.orZero()
                    val toUserId = uBean.toUserId.orZero()
                    if(toUserId == mTargetUid || fromUserId == mTargetUid){
                        screenData.value =  ImMsgScreenData(mutableListOf(ChatMessageData(uBean)),ListDataState.ADD)
                    }
                }
            }
            // Same match on mTargetUid as for a new row, but sent as UPDATE so the view replaces
            // the row it already shows.
            notification.id == ChatNotificationDef.IM_MSG_UPDATE ->{
                if (notification.extObj is ImMessageDBBean) {
                    val uBean = notification.extObj as ImMessageDBBean
                    val fromUserId = uBean.uid.orZero()
                    val toUserId = uBean.toUserId.orZero()
                    if(toUserId == mTargetUid || fromUserId == mTargetUid){
                        screenData.value =  ImMsgScreenData(mutableListOf(ChatMessageData(uBean)),ListDataState.UPDATE)
                    }
                }
            }
        }

    }

    /**
     * Removes the same six registrations onInit made, so the global center holds no reference to
     * this object afterward.
     */
    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getGlobalInstance().apply {
            unregister(NotificationDef.N_FOREGROUND_CHANGE, this@ImMsgVM)
            unregister(NotificationDef.N_LOGIN_LOGIN_OUT, this@ImMsgVM)
            unregister(ChatNotificationDef.IM_MSG_LIST_REFRESH, this@ImMsgVM)
            // 实时消息通知
            unregister(ChatNotificationDef.IM_ADD_NEW_MSG, this@ImMsgVM)
            unregister(ChatNotificationDef.IM_MSG_UPDATE, this@ImMsgVM)
            unregister(ChatNotificationDef.IM_MSG_LIST_RELOAD, this@ImMsgVM)
        }
        listeners.clear()
        hiddenMsgTypes.clear()
    }

    /**
     * Runs when the observed lifecycle reaches ON_STOP.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onHide() {
        resetSendingStatus()
    }

    /*
    重置（退出应用清除的时候还处于进度状态的卡片）
     */
    private fun resetSendingStatus() {
        // Same value as sessionId, computed again here.
        val sid = Utils.getSessionId(AccountUtil.getUid(), mTargetUid)
        // Reads every row of the current user and filters in memory; only rows of this session
        // whose status is 2 are rewritten to 1, each through its own updateItem call.
        messageMyBox?.getAll(object :MyBox.IGetItemsCallBack<ImMessageDBBean>{
            override fun onLoaded(resultArray: ArrayList<ImMessageDBBean>?) {
                if (resultArray != null && resultArray.size > 0) {
                    for (i in resultArray) {
                        // 状态 2（发送中）改为 1
                        if (i != null && i.sessionId != null && i.status == 2 && i.sessionId == sid) {
                            i.status = 1
                            messageMyBox?.updateItem(i, false)
                        }
                    }
                }
            }
        })
    }

    private fun loadMessages(sid:String,replace:Boolean){
        // Rows arrive through the callback; the session filter and the 1000-row cap are applied in
        // buildMessageList.
        messageMyBox?.getAll(object : MyBox.IGetItemsCallBack<ImMessageDBBean> {
            override fun onLoaded(resultArray: ArrayList<ImMessageDBBean>?) {
                // Expired rows are dropped (and deleted, their sessions updated) before the built
                // list replaces what the screen shows; the first load is the screen's init.
                val rows = if (resultArray == null) null else ExpiredMsgFilter().filterExpired(resultArray)
                // A null result still yields a CLEAR with an empty list, so the screen is emptied
                // rather than left unchanged.
                screenData.value = ImMsgScreenData(buildMessageList(rows, sid,replace), ListDataState.CLEAR, isInit = replace)
            }
        })
    }

    /**
     * Keeps only ImMessageDBBean items whose sessionId equals a non-empty sid, in input order. The
     * cap counts shown rows only, so hidden types don't use it up; with 1200 matching visible
     * rows, the first 1000 are kept. An empty sid gives an empty list. Listeners are told about
     * the finished list before it is returned.
     */
    private fun buildMessageList(resultArray: MutableList<*>?, sid:String,replace:Boolean): List<IIMdata> {
        val messageDatas = ArrayList<IIMdata>()
        if (resultArray != null) {
            for (bean in resultArray) {
                if (bean is ImMessageDBBean && !TextUtils.isEmpty(sid) && bean.sessionId == sid && messageDatas.size < 1000) {
                    addMessageData(bean, messageDatas)
                }
            }
        }

        // Only logs; the list is still built, passed to listeners and returned.
        if ((getMvpContext() as IMContext).isDestroy) {
            MLog.error("ChatModel", "receiveNewMsg")
        }

        for(listener in listeners){
            listener.onMessageListUpdated(messageDatas,replace)
        }
        return messageDatas
    }

    /** Adds the row of bean to messageDatas, as the page shows it, after handing it to the listeners. */
    private fun addMessageData(bean: ImMessageDBBean, messageDatas: MutableList<IIMdata>) {
        val messageData = imMsgParseDispatch.parseDbMsg(bean)
        val chatMsg = messageData.messageDBBean
        if (chatMsg != null) {
            // 状态 2 超过 1 秒仍未完成的改为 1
            if (chatMsg.status == 2) {
                if (System.currentTimeMillis() - chatMsg.clientSendTime > 1000) {
                    chatMsg.status = 1
                }
            }
        }

        // Listeners see every row, hidden types included, together with the list built so far,
        // before the row is added to it.
        for(listener in listeners){
            listener.onMessageAdded(messageDatas, messageData)
        }

        // A null chatMsg gives a null msgType, which the list never contains, so such a row is
        // shown.
        if (!hiddenMsgTypes.contains(chatMsg?.msgType)) {
            messageDatas.add(messageData)
        }
    }

    /**
     * Rows received while the chat is open, shown as the list built from the database shows them:
     * each handed to the listeners (a friend guide forms), the hidden types left out.
     */
    fun addReceivedMessages(beans: List<ImMessageDBBean>) {
        // No session filter is applied here, so callers must pass only this chat's rows. An empty
        // beans list still sets an ADD with no rows.
        val messageDatas = ArrayList<IIMdata>()
        for (bean in beans) {
            addMessageData(bean, messageDatas)
        }
        screenData.value = ImMsgScreenData(messageDatas, ListDataState.ADD)
    }

    /**
     * 发送消息
     */
    fun sendText(remoteImgUrl: String?, msgType: Long, chatContent: String?, link: String?){
        // A missing blacklist service counts as an empty blacklist, so the text is sent.
        val mBlackService = serviceManager.getService(IBlacklistService::class.java)
        val blacklist = mBlackService?.blacklist ?: listOf()
        // The send's report carries the chat's session id.
        (getMvpContext() as IMContext).hiidoReportVM.setSessionId(sessionId)
        // An empty blacklist sends at once. A blacklisted targetUid gets a toast and nothing is
        // sent. The report call below runs in either case.
        if(blacklist.isEmpty()){
            sendTextOrImage(remoteImgUrl, msgType, chatContent, link)
        }else{
            if (blacklist.contains(mTargetUid)) {
                SingleToastUtil.showToast(mContext, ResourceUtils.getString(R.string.im_add_black_tips))
            } else{
                if (!blacklist.contains(mTargetUid)) {
                    sendTextOrImage(remoteImgUrl, msgType, chatContent, link)
                }
            }
        }

        (getMvpContext() as IMContext).mImLifeEventDispatcher.onSendMsgEvent(mTargetUid, chatContent ?: "")

    }

    /**
     * Uses the same blacklist check as sendText, but casts the service to non-null. Only a type
     * other than the default 999999 sets a send type for the report.
     */
    fun sendChatMessage(url: String?, remoteImgUrl: String?, localImgUrl: String?, msgType: Long, chatContent: String?, link: String?,
                        localWidth: Int, localHeight: Int, superMsgType: Int, extData: String?, durationMills: Int,type:Int = 999999) {
        val mBlackService = serviceManager.getService(IBlacklistService::class.java) as IBlacklistService
        val blacklist = mBlackService.blacklist
        if(blacklist.isEmpty()){
            sendImage(url, remoteImgUrl, localImgUrl, msgType, chatContent, link, localWidth, localHeight, superMsgType, extData, durationMills)
        }else{
            if (blacklist.contains(mTargetUid)) {
                SingleToastUtil.showToast(mContext, ResourceUtils.getString(R.string.im_add_black_tips))
            } else {
                if (!blacklist.contains(mTargetUid)) {
                    sendImage(url, remoteImgUrl, localImgUrl, msgType, chatContent, link, localWidth, localHeight, superMsgType, extData, durationMills)
                }
            }
        }

        // For example, type 1 is reported as 7.
        if(type != 999999){
            val actionType = mapSendType(type)
            (getMvpContext() as IMContext).hiidoReportVM.setSendType(actionType)
        }

        (getMvpContext() as IMContext).mImLifeEventDispatcher.onSendMsgEvent(mTargetUid, chatContent ?: "")
    }

    /**
     * 按照上报的格式进行转化，并确定最后发送类型
     */
    private fun mapSendType(type:Int):Int{
        // Any type outside 0 to 3 maps to 0.
        var mType = 0
        when(type){
            0 -> mType = 3
            1 -> mType = 7
            2 -> mType = 8
            3 -> mType = 9
        }
        return mType
    }

    private fun sendImage(url: String?, remoteImgUrl: String?, localImgUrl: String?, msgType: Long, chatContent: String?, link: String?,
                          localWidth: Int, localHeight: Int, superMsgType: Int, extData: String?, durationMills: Int){
        // With no network the error toast is posted to the main thread and the method returns, so
        // nothing is sent and the AppsFlyer event is not reported.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            YYTaskExecutor.postToMainThread(Runnable {
                TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.network_error), 0)
            })
            return
        }

        YYTaskExecutor.execute(Runnable {
            // pair.first is the request and pair.second is the stored row; both are cast before
            // they go to the send service.
            val pair = ImDataFactory.sendImageMsg(url, remoteImgUrl, true, localImgUrl, msgType, chatContent, link, localWidth, localHeight, superMsgType, extData, durationMills,false,
                    null)
            @Suppress("UNCHECKED_CAST")
            serviceManager.getService(ImService::class.java).sendService.sendOldIMToDbMsg(pair.first as ImMsgReqParam, pair.second as ImMessageDBBean, null)
        })

        // Reported as soon as the task is queued, without waiting for the send.
        AppsFlyerHelper.INSTANCE.reportEvent(AppsFlyerEvent().eventId("send_message"))
    }

    private fun sendTextOrImage(remoteImgUrl: String?, msgType: Long, chatContent: String?, link: String?) {
        // This toast is shown on the calling thread, while sendImage posts its toast to the main
        // thread.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.network_error), 0)
            return
        }

        // Text of the form [image]URL[/image] that is longer than 15 characters and wraps an http
        // or https URL is sent as an image. For example, a wrapped URL whose query has width=20
        // and height=30 is sent with localWidth 20 and localHeight 30.
        if (remoteImgUrl != null && remoteImgUrl.length > 15 && remoteImgUrl.startsWith("[image]") && remoteImgUrl.endsWith("[/image]")) {
            val url = remoteImgUrl.substring("[image]".length, remoteImgUrl.length - "[/image]".length)
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                // The current time in milliseconds is appended, so each send gets its own local
                // URL.
                val localImgUrl = "$url${System.currentTimeMillis()}"
                try {
                    val uri = Uri.parse(url)
                    val localWidth = StringUtils.parseInt(uri.getQueryParameter("width"))
                    val localHeight = StringUtils.parseInt(uri.getQueryParameter("height"))

                    sendChatMessage(null, url, localImgUrl, msgType, chatContent, link ?: "", localWidth, localHeight, 0, null, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("IMViewModel", "发送图片失败:$e")
                    }
                    // If parsing the URI or its size parameters throws, the image is sent with
                    // width and height 0.
                    sendChatMessage(null, url, localImgUrl, msgType, chatContent, link ?: "", 0, 0, 0, null, 0)

                }

                // Returning here skips the text send and reportSendText.
                return
            }
        }

        // All other content is sent as text, including an [image] wrapper whose inner part is not
        // an http or https URL.
        YYTaskExecutor.execute(Runnable {
            val pair = ImDataFactory.sendTextMsg(remoteImgUrl, msgType, chatContent, link, null)
            @Suppress("UNCHECKED_CAST")
            serviceManager.getService(ImService::class.java).sendService.sendOldIMToDbMsg(pair.first as ImMsgReqParam, pair.second as ImMessageDBBean, null)
        })
        (getMvpContext() as IMContext).hiidoReportVM.reportSendText()
    }

    /**
     * Uses the same blacklist check as the other send methods; the no-network toast does not stop
     * the send.
     */
    fun sendEmoji(id: Int, regex: String?, msgType: Long, chatContent: String?, link: String?){
        if(!NetworkUtils.isNetworkAvailable(mContext)){
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.network_error), 0)
        }

        val mBlackService = serviceManager.getService(IBlacklistService::class.java) as IBlacklistService
        val blacklist = mBlackService.blacklist
        if(blacklist.isEmpty()){
            sendInteractiveEmoji(id, regex, msgType, chatContent, link)
        }else{
            if(blacklist.contains(mTargetUid)){
                SingleToastUtil.showToast(mContext, ResourceUtils.getString(R.string.im_add_black_tips))
            }else{
                if (!blacklist.contains(mTargetUid)) {
                    sendInteractiveEmoji(id, regex, msgType, chatContent, link)
                }
            }
        }
    }



    /**
     * Builds and sends on a background task, using regex "" when regex is null, and reports a
     * different AppsFlyer event id from sendImage.
     */
    private fun sendInteractiveEmoji(id: Int, regex: String?, msgType: Long, chatContent: String?, link: String?){
        YYTaskExecutor.execute(Runnable {
            val pair = ImDataFactory.sendInteractiveEmojiMsg(id, regex ?: "", msgType, chatContent, link)
            @Suppress("UNCHECKED_CAST")
            val service = serviceManager.getService(ImService::class.java)
            service.sendService.sendOldIMToDbMsg(pair.first as ImMsgReqParam, pair.second as ImMessageDBBean, null)
        })

        AppsFlyerHelper.INSTANCE.reportEvent(AppsFlyerEvent().eventId("IM_Send_Message"))
    }

    /**
     * Puts any screen state straight into the LiveData, so it must be called on the main thread.
     */
    fun setScreenData(data:ImMsgScreenData){
        screenData.value = data
    }

    /**
     * 添加一条IM消息，如果要保存必须设置needSave true
     */
    fun addChatMessage(chatMessageData:ChatMessageData, needSave:Boolean = true){
        // Saving happens before the row is posted, and only when needSave is true.
        if(needSave){
            saveMessage(chatMessageData.message)
        }
        val list = mutableListOf<IIMdata>()
        list.add(chatMessageData)
        // Posted with zero delay, so the ADD is set on the main thread whatever thread calls this.
        YYTaskExecutor.postToMainThread(Runnable {
            screenData.value =  ImMsgScreenData(list,ListDataState.ADD)
        }, 0L)

    }

    /**
     * Adds the row to the store, then posts IM_RECEIVE_SINGLE_MESSAGE with the row on the main
     * thread.
     */
    fun saveMessage(msg:ImMessageDBBean){
        messageMyBox?.addItem(msg)
        YYTaskExecutor.postToMainThread(Runnable {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, msg))
        })
    }

    fun updateMessages( tasks : List<ImMessageDBBean>,
                                reversed: Boolean){
        // Passed straight to the store; what reversed means is decided by MyBox.
        messageMyBox?.updateItems(tasks, reversed)
    }

    /**
     * A null list is ignored; each item is deleted through its own full read of the store.
     */
    fun deleteMessages( msgDBBeanList : List<IIMdata>?){
        if(null != msgDBBeanList){
            for(data in msgDBBeanList){
                deleteMessage(data.messageDBBean)
            }
        }
    }

    /**
     * Matches by sendTime only, searching from the end, and deletes the first match it finds,
     * which is the last matching row in result order.
     */
    fun deleteMessage(message:ImMessageDBBean?){
        if(null == message){
            return
        }
        messageMyBox?.getAll(object :MyBox.IGetItemsCallBack<ImMessageDBBean>{
            override fun onLoaded(result: java.util.ArrayList<ImMessageDBBean>?) {
                if (result != null && result.size > 0) {
                    var lastMsg : ImMessageDBBean?
                    var position = 0
                    val databaseSize = result.size
                    for(index in databaseSize  -1 downTo 0){
                        lastMsg = result.get(index)
                        if(lastMsg != null){
                            if (lastMsg.sendTime == message.sendTime) {
                                position = index
                                messageMyBox?.deleteItem(lastMsg)
                                break
                            }
                        }
                    }
                    // When the deleted row was the last in the result and not the only one, the
                    // row before it is announced. For example, with 5 rows and the match at index
                    // 4, row 3 is sent as IM_RECEIVE_SINGLE_MESSAGE. When nothing matches,
                    // position stays 0 and nothing is announced.
                    if (databaseSize != 1 && position == databaseSize - 1) {
                        lastMsg = result.get(position - 1)
                        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE,lastMsg))
                    }
                }
            }

        })
    }

    /**
     * 消息监听
     */
    fun addListener(listener: IMMessageListener) {
        // A listener already in the list is not added again, so it is not called twice for one
        // event.
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }
}
