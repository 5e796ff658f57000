/*
 * Turns a "friendguide" payload into a text chat message of type 40. It returns null when the
 * message JSON, the "friendguide" object or its "txt" key is missing.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class FriendGuideMessageItem extends MsgParser {
    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        if (msgObj == null) {
            return null;
        }
        MessageBuilder builder = MessageBuilder.newInstance();

        JSONObject friendguide = msgObj.optJSONObject("friendguide");
        if (friendguide == null) {
            return null;
        }
        // The check is has(), not emptiness, so a present but empty "txt" still yields a message
        // with empty content.
        if (!friendguide.has("txt")) {
            return null;
        }
        // sendByMe compares the sender uid with the current account uid. Both send times take the
        // server send time, and the seq string is parsed into the message id.
        builder.content(friendguide.optString("txt"))
                .clientSendTime(item.getSendTime()).sendTime(item.getSendTime())
                .sendByMe(item.getFromUid() == AccountUtil.getUid()).msgId(StringUtils.parseLong(item.getSeq()))
                .sessionId(item.getSessionId()).contentType(1).uid(item.getFromUid())
                .msgType(40);
        return builder;
    }
}
