/*
 * Turns an incoming "click" IM message into a MessageBuilder. It parses the raw message text into
 * JSON with ImMsgUtils. If the body holds a "click" object, it copies the envelope fields from
 * MsgData and the target user's uid, nick, other nick, avatar and bind value into a builder with
 * message type 38. Without a "click" object an empty builder is still returned rather than null.
 */
package com.yy.im.parse.item;

import androidx.annotation.Nullable;

import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * 解析 "click" 类型的消息
 */
public class ClickMsgParser extends MsgParser {

    private ImMsgCallback pushNotifier;

    public ClickMsgParser(ImMsgCallback imMsgCallback) {
        this.pushNotifier = imMsgCallback;
    }

    @Override
    @Nullable
    public MessageBuilder parse(MsgData data) {
        // Only the first element of the parsed pair, the message body, is used; the extension part
        // is not read here.
        JSONObject msgJson = ImMsgUtils.parseMsgJson(data.getMsg()).first;
        MessageBuilder builder = MessageBuilder.newInstance();
        JSONObject clickObj = msgJson.optJSONObject("click");
        if(null != clickObj){
            // Click messages are always recorded as received, never as sent by the local user.
            boolean isSendMe = false;
            builder.clientSendTime(data.getSendTime())
                    .sendTime(data.getSendTime())
                    .msgId(StringUtils.parseLong(data.getSeq()))
                    .sessionId(data.getSessionId())
                    .msgType(38)
                    .uid(data.getFromUid())
                    .sendByMe(isSendMe)
                    .content(clickObj.optString("txt"))
                    .toUserId(clickObj.optLong("uid"))
                    .toUserName(clickObj.optString("nick"))
                    .extra(clickObj.optString("other_nick"))
                    .toUserHeader(clickObj.optString("avatar"))
                    .bindType(clickObj.optInt("bind"))
            ;
        }
        return builder;
    }


}
