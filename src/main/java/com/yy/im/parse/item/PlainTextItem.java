/*
 * Builds a type-5 text message from the payload's "txt" field and asks the callback to notify with
 * the push content.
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
 * @description 普通文本消息解析
 */
public class PlainTextItem extends MsgParser {
    private ImMsgCallback context;

    public PlainTextItem(ImMsgCallback context) {
        this.context = context;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        JSONObject payloadJson = msgJson.second;
        MessageBuilder builder = MessageBuilder.newInstance();

        // Content is read from the payload half of the parsed pair, not the message half; a
        // missing "txt" yields empty content.
        String content = payloadJson.optString("txt");
        builder.clientSendTime(item.getSendTime()).sendTime(item.getSendTime()).sendByMe(false)
                .content(content)
                .msgId(StringUtils.parseLong(item.getSeq()))
                .sessionId(item.getSessionId())
                .contentType(1)
                .uid(item.getFromUid())
                .msgType(5)
        ;
        // The notification text is the push content, not the parsed "txt", so the two can differ.
        context.onMsgNotify(item, item.getPushContent(), "", "10");
        return builder;
    }
}
