/*
 * Builds an image message record from an incoming IM message and reports it upward. The "pic"
 * string in the top-level JSON supplies the URL and emoji type. The inner JSON supplies image
 * size, sender phone type, tiny GIF and form type, and an optional "post" string is filled in by
 * PostParser. Before returning, the callback gets the push content and a push source read from the
 * push payload.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;
import com.yy.im.parse.PostParser;

import ikxd.msg.PushSourceType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 图片消息处理 </p>
 *
 */
public class PicMessageHandler extends MsgParser {

    private ImMsgCallback context;

    public PicMessageHandler(ImMsgCallback context) {
        this.context = context;
    }


    @Nullable
    @Override
    public MessageBuilder parse(MsgData msgData) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(msgData.getMsg());
        JSONObject topJo = pair.first;
        JSONObject jo = pair.second;

        MessageBuilder builder = MessageBuilder.newInstance();
        String url = null;
        String reserve1 = null;
        String content = null;
        String reserve5 = "";
        int fromType =0;
        int emotionType = 0;
        try {
            // A missing top-level object or unreadable "pic" JSON returns the empty builder early,
            // so onMsgNotify is not called for that message.
            if (topJo == null) {
                return builder;
            }
            JSONObject picJo = JsonParser.obtainJSONObject(topJo.optString("pic"));
            url = picJo.optString("url");
            emotionType = picJo.optInt("emoji_type", 0);
        } catch (JSONException e) {
            MLog.error(parserName, e);
            return builder;
        }

        reserve1 = jo.optString("image_size");
        int fromPhoneType = jo.optInt("from");
        reserve5 = jo.optString("tinyGif");
        fromType = jo.optInt("form_type",0);
        builder.content(url)
                .clientSendTime(msgData.getSendTime())
                .sendTime(msgData.getSendTime())
                .sendByMe(false)
                .msgId(StringUtils.parseLong(msgData.getSeq()))
                .sessionId(msgData.getSessionId())
                .meojiType(emotionType)
                .contentType(2)
                .reverse5(reserve5)
                .reverseInt1(fromPhoneType)
                .fromType(fromType)
                .uid(msgData.getFromUid())
                .reserve1(reserve1);

        ////填充业务数据
        if (topJo != null && !FP.empty(topJo.optString("post"))) {
            PostParser.fillPostFromJson(builder, topJo.optString("post"));
        }

        // The source defaults to the user-chat push source; a non-empty "push_source" in the
        // payload replaces it, and a malformed payload keeps the default after logging.
        String sourceStr =  String.valueOf(PushSourceType.kPushSourceUserChat.getValue());
        if (StringUtils.isNotEmpty(msgData.getPushPayload())) {
            try {
                JSONObject payload = JsonParser.obtainJSONObject(msgData.getPushPayload());
                if (StringUtils.isNotEmpty(payload.optString("push_source"))) {
                  sourceStr = payload.optString("push_source");
                }
            } catch (JSONException exception) {
                MLog.error(parserName, "parse push payload error");
            }
        }

        ////通知上层
        context.onMsgNotify(msgData, msgData.getPushContent(), "", sourceStr);
        return builder;
    }
}
