/*
 * Converts a "pictxt" (picture plus text) IM message into a builder with content type 7. Text,
 * image URL and jump URL go to named builder fields. Avatar, user name, app icon, the
 * use_image_size flag and the launch URI are packed into reserve/reverse slots, and the launch
 * package goes to extra. Messages from uid 10 get message type 46 and trigger a push notification
 * through the callback; any other sender gets type 29 and no notification. A missing body or
 * "pictxt" object yields an empty builder.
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

public class PicTextMsgParser extends MsgParser {

    private ImMsgCallback pushNotifier;

    public PicTextMsgParser(ImMsgCallback imMsgCallback) {
        this.pushNotifier = imMsgCallback;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData data) {

        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(data.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject msgExt = pair.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        if (null != msgJson) {
            JSONObject picTxtObj = msgJson.optJSONObject("pictxt");
            if (null != picTxtObj) {
                String pictxt = picTxtObj.optString("txt");
                String pictxtUrl = picTxtObj.optString("url");
                String pictxtJumpUrl = picTxtObj.optString("jump_url");
                String pictxtIntent = picTxtObj.optString("launch_pkg");
                String pictxtUri = picTxtObj.optString("launch_uri");
                String pictxtAvatarUrl = picTxtObj.optString("avatar_url");
                String pictxtUserName = picTxtObj.optString("user_name");
                String pictxtIconUrl = picTxtObj.optString("app_icon_url");
                // Defaults to false when absent; it is stored in reserve4 as the string "true" or
                // "false" by concatenation below.
                boolean automatic_img_rotation = picTxtObj.optBoolean("use_image_size", false);

                builder.content(pictxt)
                        .clientSendTime(data.getSendTime())
                        .sendTime(data.getSendTime())
                        .sendByMe(false)
                        .msgId(StringUtils.parseLong(data.getSeq()))
                        .sessionId(data.getSessionId())
                        .contentType(7)
                        .uid(data.getFromUid())
                        .imageUrl(pictxtUrl)
                        .jumpUrl(pictxtJumpUrl)
                        .reverse1(pictxtAvatarUrl)
                        .reverse2(pictxtUserName)
                        .reserve3(pictxtIconUrl)
                        .reserve4(automatic_img_rotation + "")
                        .reserve5(pictxtUri)
                        .extra(pictxtIntent);

                // Sender uid 10 is the only case that notifies; the notify call receives the push
                // content, an empty string and the tag "10".
                if (data.getFromUid() == 10L) {
                    builder.msgType(46);
                    pushNotifier.onMsgNotify(data, data.getPushContent(), "", "10");
                } else {
                    builder.msgType(29);
                }
            }
        }

        return builder;
    }
}
