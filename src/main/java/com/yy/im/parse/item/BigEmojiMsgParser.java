/*
 * Converts a big-emoji chat message into a MessageBuilder whose content is the emoji id. Fields
 * are set only when the first parsed JSON object exists and holds a "bigemoji" object; otherwise
 * an empty builder is returned.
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

public class BigEmojiMsgParser extends MsgParser {
    public BigEmojiMsgParser(ImMsgCallback handler){
    }
    @Override
    public @Nullable MessageBuilder parse(MsgData messageData) {
        String recvMsg = messageData.getMsg();
            Pair<JSONObject, JSONObject> msg = ImMsgUtils.parseMsgJson(recvMsg);
            JSONObject txt = msg.first;
            JSONObject p = msg.second;
            MessageBuilder builder = MessageBuilder.newInstance();

            if (txt != null) {
                final JSONObject body = txt.optJSONObject("bigemoji");
                if (body != null) {
                    // Content is the emoji's "id" string, which is empty when the key is absent.
                    // Content type 15 and message type 43 are fixed for this parser, and both send
                    // times take the server send time.
                    builder.content(body.optString("id"))
                            .clientSendTime(messageData.getSendTime())
                            .sendTime(messageData.getSendTime())
                            .sendByMe(false)
                            .msgId(StringUtils.parseLong(messageData.getSeq()))
                            .sessionId(messageData.getSessionId())
                            .contentType(15)
                            .uid(messageData.getFromUid())
                            .msgType(43)
                         ;
                }
            }
        // The builder is returned even when nothing was set, so the result here is never null.
        return builder;
    }
}
