/*
 * Handles IM message callbacks. It stores database rows and broadcasts them to the open chat, and
 * it schedules or fires AI game-invite requests for groups. It also decides whether an incoming
 * message becomes a system notification or a float window. The decision depends on isForeground,
 * which is updated only from the global N_FOREGROUND_CHANGE notification this handler registers
 * for on the UI thread. Push title and content come from the message fields when present.
 * Otherwise they are read from the JSON push payload, with missing keys left as empty strings.
 */
package com.yy.im.parse

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import com.yy.appbase.analogai.AnalogAiModel
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.extensions.onUi
import com.yy.appbase.push.NotificationManager
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.IServiceManager
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.INotify
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.im.base.MsgData
import com.yy.im.messagedefs.ChatNotificationDef
import net.ihago.social.api.aiencourage.ExtendKey
import net.ihago.social.api.aiencourage.InvokeType
import org.json.JSONException
import java.util.HashMap

class MsgParseHandler(private val mContext: Context) : INotify, ImMsgCallback {
    /**
     * Starts as true, so no background-only notification is shown until a foreground-change
     * notification reports false.
     */
    private var isForeground = true
    /**
     * Created by the first onGroupUpdate; while it is non-null, later calls do not post another
     * request.
     */
    private var delayRunnable: Runnable? = null

    companion object {
        private const val TAG = "MsgParseHandler"
    }

    init {
        onUi { NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, this) }
    }

    override fun onGroupUpdate(gid: Long, equalsBack: Boolean, timeOut: Long) {
        if (delayRunnable == null) {
            delayRunnable = Runnable {
                val innerMap = HashMap<String, String>(1)
                // The extension value is "0" when equalsBack is true and "1" otherwise.
                innerMap[ExtendKey.OpenAppIn30Seconds.value.toString()] = if (equalsBack) "0" else "1"
                AnalogAiModel.getInstance().requestAiBehavior(
                    InvokeType.AiInviteGame.value, gid, innerMap, null
                )

                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "timeDelayRunnable start")
                }
            }
            // The request is sent on the main thread only after timeOut has passed, unless
            // onSyncRequired removes it first.
            YYTaskExecutor.postToMainThread(delayRunnable, timeOut)
        }
    }

    /**
     * Removes the delayed AI request if it has not run yet.
     */
    override fun onSyncRequired() {
        if (delayRunnable != null) {
            YYTaskExecutor.removeTask(delayRunnable)
        }
    }

    override fun getServiceManager(): IServiceManager? {
        return ServiceManagerProxy.getServiceManager()
    }

    override fun onDbMsg(dbBean: ImMessageDBBean?) {
        if (dbBean == null) {
            return
        }
        val dBService = getServiceManager()?.getService(IDBService::class.java)
        // The safe cast means that if the service or box is unavailable, the row is not saved, but
        // the broadcast below still goes out.
        val box = dBService?.boxForCurUser(ImMessageDBBean::class.java) as? MyBox<ImMessageDBBean>
        box?.updateItem(dbBean, true)
        // The open chat shows the stored row at once, as it shows a new message.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_ADD_NEW_MSG, dbBean))
    }

    /**
     * Requests the invite immediately and without the extension map used by the delayed path in
     * onGroupUpdate.
     */
    override fun onRoomChange(gid: Long) {
        AnalogAiModel.getInstance().requestAiBehavior(
            InvokeType.AiInviteGame.value, gid, null, null
        )

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "requestAiInvite")
        }
    }

    override fun onMsgNotify(data: MsgData?, content: String?, nickName: String?, from: String?) {
        // Only shown while the app is in the background; a null data is ignored.
        if (!isForeground && data != null) {
            // When both push fields are empty, the title and content come from the payload JSON; a
            // parse failure skips the notification.
            if (TextUtils.isEmpty(data.pushContent) && TextUtils.isEmpty(data.pushTitle)) {
                try {
                    val json = JsonParser.obtainJSONObject(data.pushPayload)
                    var title = ""
                    if (json.has("push_title")) {
                        title = json.optString("push_title")
                    }
                    var pushContent = ""
                    if (json.has("push_content")) {
                        pushContent = json.optString("push_content")
                    }
                    NotificationManager.Instance.showDefaultPush(
                        mContext,  pushContent, nickName, title,
                        data.pushPayload, data.fromUid, from, data.avatar,false
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                NotificationManager.Instance.showDefaultPush(
                    mContext, content, nickName, data.pushTitle,
                    data.pushPayload, data.fromUid, from, data.avatar,false
                )
            }
        }
    }

    /**
     * When isContain is true, the notification is shown even in the foreground; otherwise it is
     * shown only in the background.
     */
    override fun onMsgReceived(data: MsgData?, type: String, isContain: Boolean) {
        if (data != null) {
            if (isContain)
                showMessageNotification(data, type)
            else if (!isForeground)
                showMessageNotification(data, type)
        }

    }

    private fun showMessageNotification(data: MsgData, from: String) {
        // Type "6" is sent as a float-window message through MsgDispatcher instead of a system
        // notification; arg1 holds the parsed value 6.
        if (from == "6"){
            val msg = Message.obtain()
            msg.what = BaseMsgDef.ADD_FLOAT_WINDOW
            msg.obj = data
            val bundle = Bundle()
            bundle.putString("type", from)
            msg.data = bundle
            msg.arg1 = Integer.parseInt(from)
            MsgDispatcher.getInstance().sendMessage(msg)
        } else {
            if (TextUtils.isEmpty(data.pushContent) && TextUtils.isEmpty(data.pushTitle)) {
                try {
                    // An empty payload with empty push fields produces no notification at all.
                    if (!TextUtils.isEmpty(data.pushPayload)) {
                        val json = JsonParser.obtainJSONObject(data.pushPayload)
                        var title = ""
                        var pushContent = ""
                        var avatar = ""
                        if (json.has("push_title")) {
                            title = json.optString("push_title")
                        }
                        if (json.has("push_content")) {
                            pushContent = json.optString("push_content")
                        }
                        // This path takes the avatar from the payload, while the branch below uses
                        // data.avatar.
                        if (json.has("avatar")) {
                            avatar = json.optString("avatar")
                        }

                        NotificationManager.Instance.showNotification(
                            mContext, from, pushContent, title,
                            avatar, data.pushPayload,
                            data.fromUid, data.pushid, false)
                    }
                } catch (e: JSONException) {
                    MLog.error(TAG, e)
                }

            } else {
                NotificationManager.Instance.showNotification(
                    mContext, from, data.pushContent, data.pushTitle,
                    data.avatar, data.pushPayload,
                    data.fromUid, data.pushid, false)
            }
        }

    }

    override fun notify(notification: Notification?) {
        if (notification != null) {
            // Any other notification id, or an extObj that is not a Boolean, leaves isForeground
            // unchanged.
            if (notification.id == NotificationDef.N_FOREGROUND_CHANGE && notification.extObj is Boolean) {
                isForeground = notification.extObj as Boolean
            }
        }
    }

}
