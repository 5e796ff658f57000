/*
 * Receives chat messages along two paths, a pushed CIM listener and an explicit pull through
 * MsgProtocolProxy, and runs both through handleReceivedMsgs on a background executor. That method
 * drops repeated sequence numbers and blacklisted senders, then parses each message into a
 * database bean. It stores the beans that pass isNotifiableMessage and posts every parsed bean to
 * the main thread as two notifications. A pull starts when the server sends the pull-notify URI or
 * when the app returns to the foreground with a signed-in uid. The seqList field is the shared
 * de-duplication state and is cleared on account change; the push path exists only after
 * ensureCimMsgHander is called.
 */
package com.yy.im.chatim

import android.annotation.TargetApi
import android.content.Context
import android.text.TextUtils
import com.hummer.im.model.chat.Message
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.ICIMService
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.env.RuntimeContext
import com.yy.base.featurelog.FeatureLog
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.im.IMsgReceiveService
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.PushTagManager
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.IProtoNotify
import com.yy.hiyo.relation.base.blacklist.IBlacklistService
import com.yy.im.ImNotifyConst.ChatNotificationDef
import com.yy.im.parse.ImMsgParseDispatcher
import com.yy.im.protocol.MsgProtocolProxy
import ikxd.msg.IM
import ikxd.msg.PullType
import ikxd.msg.Uri
import java.util.Collections

class MsgReceiveService(private val context: Context) : INotify, IMsgReceiveService {

    /**
     * Created lazily when the first message needs parsing, then reused.
     */
    private var msgParser: ImMsgParseDispatcher? = null

    /**
     * Sequence numbers seen since the last account change. It is synchronized because
     * handleReceivedMsgs runs on executor threads from both the push and pull paths, and it only
     * grows until onAccountChange clears it.
     */
    private val seqList = Collections.synchronizedList(ArrayList<String>())

    init {
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, this)
        // Only notifications carrying the pull-notify URI cause any action, and they trigger a
        // default pull rather than carrying messages themselves.
        ProtoManager.getInstance().registerNotify(object : IProtoNotify<IM> {
            override fun serviceName(): String { return "ikxd_msg_d" }

            override fun onNotify(o: IM) { onImMessage(o) }

            private fun onImMessage(im: IM) {
                if (FeatureLog.isLogLevelBlowInfo()) {
                    FeatureLog.i("FTMessage", "收到消息通知")
                }
                if (im.uri === Uri.kUriNotifyPullMsg) {
                    pullMsg(PullType.Default.value)
                }
            }
        })

        // initCIM is skipped without error if either the service manager or the CIM service is
        // missing.
        val cimService = ServiceManagerProxy.getServiceManager()?.getService(ICIMService::class.java)
        cimService?.initCIM()
    }

    override fun ensureCimMsgHander() {
        MsgProtocolProxy.INSTANCE.registerCIMListener(object: MsgProtocolProxy.MsgListener {
            @TargetApi(26)
            override fun onMessages(msgDataList: List<MsgData>) {
                // The blacklist is read on the calling thread, and the background task uses that
                // same snapshot.
                var blacklist: List<Long>? = null
                val blacklistService =
                        ServiceManagerProxy.getServiceManager()?.getService(IBlacklistService::class.java)
                if (null != blacklistService) {
                    blacklist = blacklistService.blacklist
                }

                // Unlike the pull path, no ack is sent here, so the sequence list that
                // handleReceivedMsgs returns is discarded.
                YYTaskExecutor.execute {
                    handleReceivedMsgs(msgDataList, blacklist)
                    if (FeatureLog.isLogLevelBlowInfo()) {
                        FeatureLog.i("FTMessage", "CIM收取到消息")
                    }
                    logPushTags()
                }
            }

            override fun onRevoke(message: Message) {
                updateMessageStatus(message)
            }

        })
    }

    /**
     * Only foreground-change notifications are handled; their extObj holds the new foreground
     * state.
     */
    override fun notify(notification: Notification?) {
        if (notification == null) {
            return
        }
        if (notification.id == NotificationDef.N_FOREGROUND_CHANGE) {
            val isFront = notification.extObj as Boolean
            onForegroundChanged(isFront)
        }
    }

    private fun onForegroundChanged(isFront: Boolean) {

        if (!isFront) {
            return
        }
        // Pulling requires a signed-in account, so a uid of zero or below skips it.
        if (AccountUtil.getUid() <= 0) {
            return
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("App", "N_FOREGROUND_CHANGE")
        }
        pullMsg(PullType.Default.value)
    }

    /**
     * Opens the CIM service before pulling and takes a fresh blacklist snapshot from
     * IBlacklistService.
     */
    override fun pullMsg(pullType: Int) {
        ServiceManagerProxy.getService(ICIMService::class.java).open()
        val serviceManager = ServiceManagerProxy.getServiceManager()

        val blacklist = serviceManager!!.getService(IBlacklistService::class.java).blacklist

        pullMsgWithBlacklist(blacklist, pullType)
    }

    /**
     * A null or empty blacklist turns off sender filtering for this pull.
     */
    fun pullMsgWithBlacklist(blackList: List<Long>?, pullType: Int) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("MsgReceiveService", "拉取消息")
        }
        logPushTags()
        MsgProtocolProxy.INSTANCE.pullMsg(pullType, object :MsgProtocolProxy.PullCallback {
            override fun onPullFailed(code: Long, reason: String) {
                FeatureLog.i("FTMessage", "IM pull msg fail, code:%s, reason:%s", code, reason)
            }

            override fun onPulled(msgs: List<MsgData>?,
                                  ackCallback: MsgProtocolProxy.PullCallback.AckCallback?) {
                // The ack lists every newly seen sequence number, including those from blacklisted
                // senders, but leaves out repeats already in seqList. A null message list sends no
                // ack at all.
                YYTaskExecutor.execute {
                    msgs?.let {
                        val seqList = handleReceivedMsgs(it, blackList)
                        ackCallback?.onAck(seqList)
                    }
                }
            }

        })
    }

    /**
     * Marks a revoked message in the current user's store. The first stored bean whose uuid is not
     * empty and matches the revoked message gets msgType 62 and is updated, and a
     * MessageUpdateNotifier for it is posted to the main thread.
     */
    private fun updateMessageStatus(message: Message) {
        YYTaskExecutor.execute {
            val db = ServiceManagerProxy.getServiceManager()?.getService(IDBService::class.java)
            val messageBox = db?.boxForCurUser(ImMessageDBBean::class.java) as MyBox<ImMessageDBBean>
            messageBox.getAll(object : MyBox.IGetItemsCallBack<ImMessageDBBean> {
                override fun onLoaded(paramList: ArrayList<ImMessageDBBean>) {
                    for (item in paramList) {
                        if (!TextUtils.isEmpty(item.uuid) && item.uuid == message.uuid) {
                            item.msgType = 62
                            messageBox.updateItem(item, false)
                            YYTaskExecutor.postToMainThread(MessageUpdateNotifier(item))
                            break
                        }
                    }
                }
            })
        }
    }

    private fun logPushTags() {
        if (RuntimeContext.sIsDebuggable) {
            val tagList: List<String> = PushTagManager.getTagList() as List<String>
            // Locks the tag list itself while iterating over it; this logging happens only in
            // debuggable builds.
            synchronized(tagList) {
                for (tag in tagList) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("MsgReceiveService", "提交的标签:$tag")
                    }
                }
            }
        }
    }

    /**
     * Returns the sequence numbers first seen in this call so they can be acked. For example, seqs
     * a, b, a, where b was seen in an earlier call, yield [a]: b fails the field check, and the
     * second a is skipped because the first a was just recorded.
     */
    private fun handleReceivedMsgs(msgDataList: List<MsgData>,
                                   blackList: List<Long>?): List<String> {
        val notifiyMsgs : MutableList<ImMessageDBBean> = ArrayList(msgDataList.size)
        val msgDBBeanList : MutableList<ImMessageDBBean> = ArrayList(msgDataList.size)
        // This local list shadows the field. The field de-duplicates across calls, while this list
        // collects only what this call reports back.
        val seqList = ArrayList<String>(msgDataList.size)

        for (msgData in msgDataList) {
            if (msgData == null) {
                continue
            }

            if (RuntimeContext.isInGray() && MLog.isLogLevelBlowInfo()) {
                MLog.info("MsgReceiveService", "收到的消息: %s, 发送时间: %d, type: %d, innerType: %d," +
                        " pushId: %d, 内容: %s",
                        msgData.seq,
                        msgData.sendTime,
                        msgData.msgType,
                        msgData.msgInnertype,
                        msgData.pushid,
                        msgData.msg)
            }

            // skip messages whose seq was already received in this account session
            if (this.seqList?.contains(msgData.seq) == true) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("MsgReceiveService", "mSeqList contains")
                }
                continue
            }

            // A sequence number is recorded before the blacklist check, so blocked messages are
            // still marked seen and acked but are never parsed or stored.
            this.seqList?.add(msgData.seq)
            seqList.add(msgData.seq)

            //过滤黑名单用户发的消息
            if (null != blackList && !blackList.isEmpty()) {
                if (blackList.contains(msgData.fromUid)) {
                    continue
                }
            }

            if (msgParser == null) {
                msgParser = ImMsgParseDispatcher(context)
            }
            val msgData2IMdata = msgParser?.parseMsg(msgData)
            val msgDbBean = msgData2IMdata?.getMessageDBBean()
            // Messages for which the parser yields no bean are dropped silently but stay in the
            // ack list.
            msgDbBean?.let {
                it.isRead = false
                notifiyMsgs.add(it)
                // Every parsed bean goes out in the notifications, but beans rejected by
                // isNotifiableMessage are not written to the store.
                if (isNotifiableMessage(it)) {
                    msgDBBeanList.add(it)
                }

            }
        }

        var messageBox: MyBox<ImMessageDBBean>? = null
        val db = ServiceManagerProxy.getServiceManager()?.getService(IDBService::class.java)
        db?.let {
            messageBox = it.boxForCurUser(ImMessageDBBean::class.java)
        }
        // When no database service is available, nothing is stored, yet notifications are still
        // sent.
        if (messageBox != null) {
            messageBox?.addItems(msgDBBeanList)
        } else {
            MLog.error("MsgReceiveService", "handleReceiveMsg messageBox==null")
        }
        if (notifiyMsgs.size > 0) {
            // Both notifications carry the same list instance, sent in this order on the main
            // thread.
            YYTaskExecutor.postToMainThread {
                NotificationCenter.getGlobalInstance().notify(
                        Notification.obtain(ChatNotificationDef.notifIdFifteenth, notifiyMsgs))
                NotificationCenter.getGlobalInstance().notify(
                        Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, notifiyMsgs))
            }
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("MsgReceiveService", "发送Ack消息时应用的前后台:" + RuntimeContext.sIsForeground)
        }
        return seqList
    }

    /**
     * True unless msgType is 42, 37, 47 or 48, and only beans that return true are persisted.
     */
    private fun isNotifiableMessage(bean: ImMessageDBBean): Boolean {
        return (bean.msgType != 42
                && bean.msgType != 37
                && bean.msgType != 47
                && bean.msgType != 48)
    }

    /**
     * Clearing the list lets the next account receive sequence numbers the previous account
     * already saw without treating them as duplicates.
     */
    override fun onAccountChange() {
        seqList.clear()
    }

    companion object
}
