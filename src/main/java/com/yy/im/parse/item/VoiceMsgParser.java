/*
 * Parses a "voice" IM message into a builder with content type 14 and message type 41. The audio
 * URL is stored as content, and URL and duration are wrapped in a VoiceChatInfo attached as
 * extObj. The duration is also kept as a string in reverse1. A "post" payload, if present, is
 * applied through PostParser even when no voice object exists. No notification callback is made.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.utils.FP;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.hiyo.voice.base.offlinevoice.VoiceChatInfo;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;
import com.yy.im.parse.PostParser;

import org.json.JSONObject;

/**
 * <pre>
 *     解析语音消息
 * </pre>
 */
public class VoiceMsgParser extends MsgParser {

    private ImMsgCallback pushNotifier;

    public VoiceMsgParser(ImMsgCallback imMsgCallback) {
        this.pushNotifier = imMsgCallback;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData data) {
        Pair<JSONObject,JSONObject> pair = ImMsgUtils.parseMsgJson(data.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject msgExt = pair.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        if(null != msgJson){
            JSONObject voiceObj = msgJson.optJSONObject("voice");
            if(null != voiceObj){
                String voiceUrl = voiceObj.optString("url");
                // A missing duration reads as 0, so reverse1 becomes "0"; for example, duration 12
                // gives reverse1 "12".
                long voiceDuration = voiceObj.optLong("duration");
                builder.content(voiceUrl)
                        .clientSendTime(data.getSendTime())
                        .sendTime(data.getSendTime())
                        .sendByMe(false)
                        .msgId(StringUtils.parseLong(data.getSeq()))
                        .sessionId(data.getSessionId())
                        .contentType(14)
                        .uid(data.getFromUid())
                        .extObj(new VoiceChatInfo(voiceUrl, voiceDuration))
                        .reverse1("" + voiceDuration)
                ;
                builder.msgType(41);
            }

            // Checked outside the voice branch, so a message with only a post still gets post
            // fields.
            if (!FP.empty(msgJson.optString("post"))) {
                PostParser.fillPostFromJson(builder, msgJson.optString("post"));
            }
        }
        return builder;
    }
}
