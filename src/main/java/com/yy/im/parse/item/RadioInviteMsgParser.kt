/*
 * Handles radio invite pushes in two independent steps. First, showRadioInviteToast reads the
 * "radio" object from the message JSON and, only while the app is in the foreground, dispatches a
 * toast message. Then parse reads the push payload and reports its push source and front-display
 * flag through parseCallback.onMsgReceived. Both steps run for every non-null message; a missing
 * payload skips only the callback. parse always returns null, so these messages never create a
 * chat item.
 */
package com.yy.im.parse.item

import android.os.Bundle
import android.os.Message
import android.util.Pair
import com.yy.appbase.notify.NotifyPushToastInfo
import com.yy.appbase.service.home.PageType
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.MsgDispatcher
import com.yy.hiyo.im.ImMsgUtils
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.R
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser
import java.util.ArrayList
import kotlin.LazyThreadSafetyMode
import org.json.JSONException
import org.json.JSONObject

class RadioInviteMsgParser(private val parseCallback: ImMsgCallback) : MsgParser() {

    /**
     * Window names on which the toast is shielded, passed via addShieldWindowName.
     * LazyThreadSafetyMode.NONE builds the list on first use without locking, so concurrent first
     * access from several threads is not guarded.
     */
    private val forbiddenWindowList: ArrayList<String> by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<String>(
            "VoiceRoom",
            "ChannelWindow",
            "Splash"
        )
    }

    /**
     * Home tabs on which the toast is shielded; only the discovery tab is listed.
     */
    private val forbiddenHomeTabList: ArrayList<PageType> by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<PageType>(PageType.DISCOVERY)
    }


    override fun parse(msg: MsgData?): MessageBuilder? {
        msg?.apply {
            // The toast step runs before payload parsing, so it still runs when pushPayload is
            // null or its parsing fails.
            showRadioInviteToast(this)
            var pushPayload = this.pushPayload
            pushPayload?.apply {
                try {
                    var jsonObject: JSONObject = JsonParser.obtainJSONObject(this)
                    // 推送的来源
                    var pushSource = jsonObject.optString("push_source")
                    // Without a display_front key the flag passed on is false; with the key,
                    // optBoolean reads its value.
                    if (jsonObject.has("display_front")) {
                        var front = jsonObject.optBoolean("display_front")
                        parseCallback.onMsgReceived(msg, pushSource, front)
                    } else {
                        parseCallback.onMsgReceived(msg, pushSource, false)
                    }
                } catch (e: JSONException) {
                    MLog.error(parserName, e)
                }
            }
        }
        return null
    }

    companion object {
    }

    /**
     * desc:在前台时显示电台邀请格式Toast
     */
    private fun showRadioInviteToast(msgData: MsgData) {
        var data: Pair<JSONObject, JSONObject>? = ImMsgUtils.parseMsgJson(msgData.msg)
        var root: JSONObject? = data?.first
        root?.apply {
            var radioInfo = this.optJSONObject("radio")
            radioInfo?.apply {
                // In the background nothing is queued; the radio data is simply dropped.
                if (RuntimeContext.sIsForeground) {
                    var msg: Message = Message.obtain()
                    msg.what = BaseMsgDef.MSG_SHOW_NOTIFY_TOAST
                    var bean = NotifyPushToastInfo().apply {
                        setPushType(5)
                        setImgUrl(radioInfo.optString("avatar"))
                        setPushTittle(radioInfo.optString("title"))
                        setPushContent(radioInfo.optString("content"))
                        setButtonText(ResourceUtils.getString(R.string.btn_invite_to_channel_toast_enter))
                        setJumpType(4)
                        // Type 1 maps to from "6". Every other value, including a missing type
                        // read as 0, maps to "5".
                        var type: Long = radioInfo.optLong("type")
                        setExt("cid", radioInfo.optString("cid"))
                        if (type == 1L) {
                            //回访
                            setExt("from", "6")
                        } else {
                            setExt("from", "5")
                        }
                        addShieldWindowName(forbiddenWindowList)
                        addShieldHomeTab(forbiddenHomeTabList)
                    }
                    // The toast bean travels in a one-entry Bundle under the key
                    // base_toast_info_type, which the handler of MSG_SHOW_NOTIFY_TOAST has to
                    // read.
                    var data: Bundle = Bundle(1).also { bundle ->
                        bundle.putSerializable("base_toast_info_type", bean)
                    }
                    msg.setData(data)
                    MsgDispatcher.getInstance().sendMessage(msg)
                }
            }
        }
    }

}
