/*
 * Builds a type-53 share card from the "share" object, mapping its fields onto builder slots, then
 * reports the message to the callback. A builder is always returned; without "share" it has no
 * fields set.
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
 * @description 分享消息解析
 */
public class ShareMessageItem extends MsgParser {

    public ShareMessageItem(ImMsgCallback context) {
        this.context = context;
    }

    private ImMsgCallback context;

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        JSONObject payloadJson = msgJson.second;
        MessageBuilder builder = MessageBuilder.newInstance();

        // A null msgObj or a missing "share" skips all building, but the callback below is still
        // reached.
        if (msgObj != null) {
            JSONObject shareObj = msgObj.optJSONObject("share");
            if (shareObj != null) {
                String cityUrl = shareObj.optString("url");
                String cityId = shareObj.optString("id");
                String cityType = shareObj.optString("type");
                String cityJumpUrl = shareObj.optString("jump_url");
                String titleStr = shareObj.optString("title");
                String buttonStr = shareObj.optString("button_txt");
                String content = shareObj.optString("content");
                // An absent "source" gives 0 and an absent "button" gives false; missing strings
                // become "".
                int fromId = shareObj.optInt("source", 0);
                boolean sameCity = shareObj.optBoolean("button", false);

                // Several fields go into generic slots: title into reserve1, button text into
                // reserve2, type into reserve3 and id into gameId. Readers of the built message
                // must look for them there.
                builder.content(content)
                        .gameId(cityId)
                        .imageUrl(cityUrl)
                        .jumpUrl(cityJumpUrl)
                        .reserve1(titleStr)
                        .isSameCity(sameCity)
                        .reserve2(buttonStr)
                        .reserve3(cityType)
                        .fromType(fromId)
                        .clientSendTime(item.getSendTime()).sendTime(item.getSendTime()).sendByMe(false)
                        .msgId(StringUtils.parseLong(item.getSeq()))
                        .sessionId(item.getSessionId())
                        .contentType(1)
                        .uid(item.getFromUid())
                        .msgType(53);
            }
        }

        // The push source is the fixed "2" and display_front is always false, whatever the push
        // payload holds.
        context.onMsgReceived(item, "2", false);
        return builder;
    }
}
