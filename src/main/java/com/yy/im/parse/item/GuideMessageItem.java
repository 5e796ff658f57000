/*
 * Builds a type-39 guide message from the "guide" object, copying its text, image URL and bind
 * type. The callback passed to the constructor is stored but is not used by parse.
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

public class GuideMessageItem extends MsgParser {

    public GuideMessageItem(ImMsgCallback context) {
        this.context = context;
    }

    private ImMsgCallback context;

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        MessageBuilder builder = MessageBuilder.newInstance();
        // An unparsed message throws; a missing "guide" object yields no message.
        JSONObject guideObj = msgObj.optJSONObject("guide");
        if (guideObj == null) {
            return null;
        }
        // Missing keys become "" for text and image and 0 for bind, so a "guide" object with no
        // fields still yields a message.
        String txt = guideObj.optString("txt");
        String image = guideObj.optString("image");
        int bindType = guideObj.optInt("bind");
        // sendByMe is fixed to false and no content type is set, unlike the friend-guide parser.
        builder.content(txt)
                .clientSendTime(item.getSendTime()).sendTime(item.getSendTime()).sendByMe(false).msgId(StringUtils.parseLong(item.getSeq()))
                .sessionId(item.getSessionId()).msgType(39)
                .uid(item.getFromUid()).imageUrl(image)
                .bindType(bindType);
        return builder;
    }
}
