/*
 * Builds a type-19 text message for IM jump pushes. Content comes from the "imjump" object's
 * "txt", or else from a top-level "txt". The push payload is kept in reserve3 along with its
 * gameId. After building, the parser asks the callback to notify with the content.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * @description 直接跳转到IM文本消息解析
 */
public class ImJumpTextItem extends MsgParser {
    private ImMsgCallback context;

    public ImJumpTextItem(ImMsgCallback context) {
        this.context = context;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        JSONObject payloadJson = msgJson.second;
        MessageBuilder builder = MessageBuilder.newInstance();

        String content = "";
        // "imjump" takes precedence whenever its key exists. If it is not an object or lacks
        // "txt", content stays "" and the top-level "txt" is never consulted.
        if (msgObj.has("imjump")) {
            JSONObject jumpInfo = msgObj.optJSONObject("imjump");
            if (jumpInfo != null && jumpInfo.has("txt")) {
                content = jumpInfo.optString("txt");
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(parserName, "imjump imjump content=%s", content);
                }
            }
        } else if (msgObj.has("txt")) {
            content = msgObj.optString("txt");
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(parserName, "imjump txt content=%s", content);
            }
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "item.getPushPayload()=%s,payloadJson=%s",
                    item.getPushPayload(), payloadJson);
        }
        // If the payload parsed, it is re-serialised into reserve3 and gameId is read from it.
        // Otherwise the raw push payload string is stored and gameId stays "".
        String reserve3 = "";
        String gameId = "";
        if (payloadJson != null) {
            reserve3 = payloadJson.toString();
            gameId = payloadJson.optString("gameId");
        } else {
            reserve3 = item.getPushPayload();
        }
        builder.content(content)
                .reserve3(reserve3)//payload
                .clientSendTime(item.getSendTime()).sendTime(item.getSendTime()).sendByMe(false)
                .gameId(gameId)
                .msgId(StringUtils.parseLong(item.getSeq()))
                .sessionId(item.getSessionId())
                .msgType(19)
                .uid(item.getFromUid());
        // The notify call happens on every path, including when content is "", and before the
        // builder is returned.
        context.onMsgNotify(item, content, "", "2");
        return builder;
    }
}
