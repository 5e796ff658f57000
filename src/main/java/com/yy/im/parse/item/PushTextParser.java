/*
 * Builds a plain text message from the "msg" field of the second parsed JSON object. It notifies
 * the callback with the push content before returning the builder.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class PushTextParser extends MsgParser {
    private ImMsgCallback handler;
    public PushTextParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(MsgData messageData) {
        String recvMsg = messageData.getMsg();
        Pair<JSONObject, JSONObject> msg = ImMsgUtils.parseMsgJson(recvMsg);
        JSONObject txt = msg.first;
        JSONObject p = msg.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        // A missing "msg" key gives empty content. Content type 1 and message type 7 are fixed,
        // and both send times take the server send time.
        builder.content(p.optString("msg"))
                .clientSendTime(messageData.getSendTime())
                .sendTime(messageData.getSendTime())
                .sendByMe(false)
                .msgId(StringUtils.parseLong(messageData.getSeq()))
                .sessionId(messageData.getSessionId())
                .contentType(1)
                .uid(messageData.getFromUid())
                .msgType(7);
        // The callback is called on every parse, with an empty third argument and the fixed string
        // "10" as the fourth.
        handler.onMsgNotify(messageData, messageData.getPushContent(),"","10");
        return builder;
    }
}
