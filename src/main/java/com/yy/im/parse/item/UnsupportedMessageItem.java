/*
 * Produces a placeholder text message for unsupported message types, controlled by the payload's
 * "isShow" flag.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.R;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * @description 不支持消息类型
 */
public class UnsupportedMessageItem extends MsgParser {

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        JSONObject payloadJson = msgJson.second;
        MessageBuilder builder = MessageBuilder.newInstance();

        // With no payload, the empty builder is returned as is, with no fields set.
        if (payloadJson != null) {
            boolean isShow = payloadJson.optBoolean("isShow", false);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(parserName, "未支持的消息类型 isShow=%s", isShow);
            }
            // isShow defaults to false, so a payload without it yields null and nothing is shown.
            if (!isShow) {
                return null;
            }
            String content = payloadJson.optString("tip");
            // An empty or missing "tip" falls back to the bundled not-supported string.
            if (StringUtils.isEmpty(content)) {
                content = ResourceUtils.getString(R.string.tip_not_support_message_type);
            }
            // No msgType is set here, unlike the other parsers, and sendByMe is fixed to false.
            builder.content(content)
                    .clientSendTime(item.getSendTime()).sendTime(item.getSendTime()).sendByMe(false)
                    .msgId(StringUtils.parseLong(item.getSeq()))
                    .sessionId(item.getSessionId())
                    .contentType(1)
                    .uid(item.getFromUid());
        }
        return builder;
    }
}
