/*
 * Handles pass-through pushes that are not stored: it reads "push_source" and an optional
 * "display_front" flag from the push payload and forwards the message to the IM callback. parse
 * always returns null, so no record is built.
 */
package com.yy.im.parse.item;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 仅仅是透传消息 </p>
 *
 */
public class PushOnlyHandler extends MsgParser {

    private ImMsgCallback context;

    public PushOnlyHandler(ImMsgCallback context) {
        this.context = context;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData msgData) {
        MessageBuilder builder = null;

        String payload = msgData.getPushPayload();

        try {
            JSONObject payloadObj = JsonParser.obtainJSONObject(payload);
            //标识消息类型
            String pushSource = payloadObj.optString("push_source");
            // An absent display_front key is passed as false.
            if(payloadObj.has("display_front")){
                boolean displayFront = payloadObj.optBoolean("display_front");
                context.onMsgReceived(msgData, pushSource,displayFront);
            }else{
                context.onMsgReceived(msgData, pushSource, false);
            }

        } catch (JSONException e) {
            // When the payload is malformed, onMsgReceived is not called and only the error is
            // logged.
            MLog.error(parserName, e);
        }

        return builder;
    }

}
