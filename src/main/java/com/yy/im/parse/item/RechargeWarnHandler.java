/*
 * Turns a "recharge_warn" push into a stored record shown as coming from uid 10. It then sets a
 * persistent warning flag, dispatches the home prompt message and reports the message to the
 * callback with the push source. A null top-level object skips all of this and returns an empty
 * builder.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:处理充值预警消息 </p>
 *
 */
public class RechargeWarnHandler extends MsgParser {

    private ImMsgCallback context;

    public RechargeWarnHandler(ImMsgCallback context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MessageBuilder parse(MsgData msgData) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(msgData.getMsg());
        JSONObject topJo = pair.first;
        JSONObject jo = pair.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        if (null != topJo) {
            JSONObject warnJo = topJo.optJSONObject("recharge_warn");

            String pushSource = null;
            String payload = msgData.getPushPayload();
            // A malformed payload only prints the stack trace, leaving pushSource null; that null
            // is still passed to the callback.
            try {
                JSONObject payloadObj = JsonParser.obtainJSONObject(payload);
                //标识消息类型
                pushSource = payloadObj.optString("push_source");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String imMsg = warnJo.optString("im_msg");
            String imContent = warnJo.optString("im_content");
            String notifyTitle = warnJo.optString("notify_title");
            String notifyContent = warnJo.optString("notify_content");
            long unsealTime = warnJo.optLong("unseal_time", 0);

            // im_msg becomes the content and im_content goes to reserve1; the notify title and
            // content fill the report fields, and unseal_time becomes the report time, defaulting
            // to 0.
            builder.content(imMsg)
                    .reportTime(unsealTime)
                    .sendTime(msgData.getSendTime())
                    .clientSendTime(msgData.getSendTime())
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(msgData.getSeq()))
                    .sessionId(msgData.getSessionId())
                    .contentType(12)
                    .uid(10L)
                    .reportTitle(notifyTitle)
                    .reportContent(notifyContent)
                    .msgType(28)
                    .reserve1(imContent);

            // The flag and the prompt message are set on every parsed warning, before the callback
            // is told.
            SettingFlags.setBoolean("key_recharge_warning", true);
            MsgDispatcher.getInstance().sendMessage(BaseMsgDef.MSG_HOME_PROMPT_SHOWN);

            if (context != null) {
                context.onMsgReceived(msgData, pushSource, false);
            }
        }
        return builder;
    }

}
