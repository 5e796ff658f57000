/*
 * Turns the "notify" object in the top-level message JSON into a message record: its string form
 * becomes the content, the seq becomes the message id, the send time fills both time fields, and
 * fixed message and content types are set. When that object is absent, the builder comes back with
 * none of these fields set.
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

/**
 * <p>Description:处理通知栏消息 </p>
 *
 */
public class NotifyMessageHandler extends MsgParser {

    private ImMsgCallback context;

    public NotifyMessageHandler(ImMsgCallback context) {
        this.context = context;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData msgData) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(msgData.getMsg());
        JSONObject topJo = pair.first;

        MessageBuilder builder = MessageBuilder.newInstance();
        // optJSONObject gives null when the key is missing or is not an object, and the untouched
        // builder is then returned.
        JSONObject notifyJo = topJo.optJSONObject("notify");
        if (null != notifyJo) {
            builder.content(notifyJo.toString())
                    //默认收到时间=发送时间
                    .clientSendTime(msgData.getSendTime())
                    .sendTime(msgData.getSendTime())
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(msgData.getSeq()))
                    .sessionId(msgData.getSessionId())
                    .msgType(42)
                    .contentType(17)
                    .uid(msgData.getFromUid());
        }

        return builder;
    }

}
