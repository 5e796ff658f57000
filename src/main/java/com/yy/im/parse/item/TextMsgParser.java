/*
 * Turns a plain text IM message into a builder with content type 1. The text comes from the nested
 * "txt" object, and any "post" payload is applied through PostParser. The extension's "source" and
 * "group" set strategy values, and one specific source also dispatches a NEW_USER_RECEIVE_AI_MSG
 * message and reports a statistics event. Last, the push source is taken from the push payload
 * when it supplies one, otherwise the user-chat push source type is used, and onMsgNotify is
 * called on every parse.
 */
package com.yy.im.parse.item;

import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.yy.appbase.growth.GrowthMsgDef;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;
import com.yy.im.parse.PostParser;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import ikxd.msg.PushSourceType;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMsgParser extends MsgParser {
    private ImMsgCallback pushNotifier;

    public TextMsgParser(ImMsgCallback imMsgCallback) {
        this.pushNotifier = imMsgCallback;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData data) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(data.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject msgExt = pair.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        String text = "";
        // The text sits one level down, as {"txt":{"txt":"..."}}; if that object is missing the
        // content stays empty and debuggable builds show a toast.
        if (null != msgJson && null != msgJson.optJSONObject("txt")) {
            text = msgJson.optJSONObject("txt").optString("txt");
        }else if(RuntimeContext.sIsDebuggable) {
            ToastUtils.showToast(RuntimeContext.sApplicationContext, "服务器错误,json字符串格式错误", Toast.LENGTH_SHORT);
        }

        // A non-empty "post" string is handed to PostParser before the common fields are set.
        if (null != msgJson && !FP.empty(msgJson.optString("post"))) {
            PostParser.fillPostFromJson(builder, msgJson.optString("post"));
        }

        boolean isSendMe = false;
        builder.content(text)
                .clientSendTime(data.getSendTime())
                .sendTime(data.getSendTime())
                .sendByMe(isSendMe)
                .msgId(StringUtils.parseLong(data.getSeq()))
                .sessionId(data.getSessionId())
                .contentType(1)
                .uid(data.getFromUid())
        ;

        if (null != msgExt) {
            String source = msgExt.optString("source");
            // Only the exact source "hago_act_api_lowactive_d:social" sets strategy type 2; other
            // sources leave it unset.
            if (StringUtils.equals("hago_act_api_lowactive_d:social", source)) {
                builder.strategyType(2);
            }

            if(StringUtils.equal("hago_act_api_lowactive_d:ai_test", source)){
                // The bundle carries the sender uid as "ai_uid" and wait_response true for whoever
                // handles NEW_USER_RECEIVE_AI_MSG.
                Bundle bundle = new Bundle();
                bundle.putLong("ai_uid", data.getFromUid());
                bundle.putBoolean("wait_response", true);
                Message message = new Message();
                message.setData(bundle);
                message.what = GrowthMsgDef.NEW_USER_RECEIVE_AI_MSG;
                MsgDispatcher.getInstance().sendMessage(message);

                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "ai_msg_show").put("strategy_source", "4"));
            }

            // An absent "group" gives 0 through optInt.
            builder.newUserStrategyType(msgExt.optInt("group"));
        }

        // The default push source is the user-chat value. A non-empty "push_source" in the payload
        // replaces it, and a payload that fails to parse keeps the default after an error log.
        String pushSource = String.valueOf(PushSourceType.kPushSourceUserChat.getValue());
        if (StringUtils.isNotEmpty(data.getPushPayload())) {
            try {
                JSONObject payloadJson = JsonParser.obtainJSONObject(data.getPushPayload());
                if (StringUtils.isNotEmpty(payloadJson.optString("push_source"))) {
                    pushSource = payloadJson.optString("push_source");
                }
            } catch (JSONException e) {
                MLog.error(parserName, "parse push payload error");
            }
        }
        pushNotifier.onMsgNotify(data, data.getPushContent(), "", pushSource);

        return builder;
    }
}
