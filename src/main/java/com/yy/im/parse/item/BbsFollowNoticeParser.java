/*
 * Turns an incoming follow-notice message into a MessageBuilder. When the message carries a push
 * payload, it also reports that payload to the callback given at construction. The builder is
 * filled only when the first parsed JSON object holds a "notify" object; otherwise an empty
 * builder is still returned. Push handling runs separately from that and never changes the
 * builder.
 */
package com.yy.im.parse.item;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsFollowNoticeParser extends MsgParser {
    /**
     * Receives the raw message together with the push source and a display-front flag.
     */
    private ImMsgCallback handler;
    public BbsFollowNoticeParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(MsgData messageData) {
        String recvMsg = messageData.getMsg();
        Pair<JSONObject, JSONObject> msg = ImMsgUtils.parseMsgJson(recvMsg);
        JSONObject post = msg.first;
        MessageBuilder builder = MessageBuilder.newInstance();
        JSONObject notify=post.optJSONObject("notify");
        // Without a "notify" object no field is set, so the caller gets a fresh builder with no
        // content.
        if(notify!=null)
        {
        // The notify object is stored as its JSON text. Both send times take the server send time,
        // and the sequence string becomes the numeric message id.
        builder.content(notify.toString())
                .clientSendTime(messageData.getSendTime())
                .sendTime(messageData.getSendTime())
                .sendByMe(false)
                .msgId(StringUtils.parseLong(messageData.getSeq()))
                .sessionId(messageData.getSessionId())
                .msgType(42)
                .contentType(16)

                .uid(messageData.getFromUid());
        }
        /**
         * 处理push信息
         */
        String push = messageData.getPushPayload();
        JSONObject push_json = null;
        String pushSource;
        // A null or empty payload skips the callback entirely.
        if (!TextUtils.isEmpty(push)) {
            try {
                push_json = JsonParser.obtainJSONObject(push);
                pushSource = push_json.optString("push_source");
                // An absent "display_front" is reported as false, the same as an explicit false.
                if (push_json.has("display_front")) {
                    boolean isDisplayFront = push_json.optBoolean("display_front");
                    handler.onMsgReceived(messageData ,pushSource, isDisplayFront);
                } else {
                    handler.onMsgReceived(messageData ,pushSource, false);
                }
            }catch (JSONException e)
            {
                // A malformed payload is only logged; the builder is still returned.
                MLog.error("MsgInnerBbsFollowNotice",e);
            }
        }
        return builder;
    }
}
