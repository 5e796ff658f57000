/*
 * Parses a content-review message, returned when reported content has been checked, into a builder
 * with content type 9. Body fields (title, reported content and nick, reason, time, punishment,
 * note, against source and description, serial) are copied into the builder's report fields. The
 * "info" text becomes the content and "explain" goes to extra. The "isreporter" flag picks message
 * type 8 or 10. A push notification is sent through the callback on every call, even when the body
 * could not be parsed.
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
 * Title: 违规内容检测消息解析
 * Description: 检测被举报的内容时返回的消息
 */
public class SafelyReviewParser extends MsgParser {
    private ImMsgCallback pushNotifier;

    public SafelyReviewParser(ImMsgCallback imMsgCallback) {
        this.pushNotifier = imMsgCallback;
    }

    @Override
    @Nullable
    public MessageBuilder parse(MsgData data) {
        Pair<JSONObject,JSONObject> pair = ImMsgUtils.parseMsgJson(data.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject msgExt = pair.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        if (null != msgJson) {
            MLog.debug("SafelyReviewDialogController", "msgJson:" + msgJson.toString());
            String content = msgJson.optString("info");
            String reportTotalTime = msgJson.optString("explain");
            boolean isReporter = msgJson.optBoolean("isreporter");
            String title = msgJson.optString("title");
            String reportContent = msgJson.optString("content");
            String reportNick = msgJson.optString("reported_nick");
            String reportReason = msgJson.optString("resason");
            // optLong yields 0 when "time" is absent or not numeric.
            long reportTime = msgJson.optLong("time");
            String reportPunishment = msgJson.optString("punishment");
            String reportNote = msgJson.optString("note");
            String serial = msgJson.optString("serial");

            String reportAgainstSource = msgJson.optString("against_source");
            String reportAgainstDesc = msgJson.optString("against_desc");


            // msgType is chosen from isreporter: true gives 8, while false or missing gives 10;
            // for example, {"isreporter":true} yields type 8.
            builder.content(content)
                    .clientSendTime(data.getSendTime())
                    .sendTime(data.getSendTime())
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(data.getSeq()))
                    .sessionId(data.getSessionId())
                    .contentType(9)
                    .uid(data.getFromUid())
                    .reportTitle(title)
                    .reportContent(reportContent)
                    .reportNick(reportNick)
                    .reportReason(reportReason)
                    .reportTime(reportTime)
                    .reportPunishment(reportPunishment)
                    .reportNote(reportNote)

                    .reportAgainstSource(reportAgainstSource)
                    .reportAgainstDesc(reportAgainstDesc)

                    .msgType(isReporter ? 8 : 10)
                    .extra(reportTotalTime)
                    .serial(serial);
        }
        // Runs outside the null check, so the notification fires even when an empty builder is
        // returned.
        pushNotifier.onMsgNotify(data, data.getPushContent(), "", "10");
        return builder;
    }
}
