/*
 * Parses a "pictxt" message like the general picture-text parser but keeps only text, image URL
 * and jump URL, with content type 7. The sender's uid decides the outcome. Uids that
 * UidUtils.isSpecialUid accepts get message type 1 and a push notification through the callback;
 * others get message type 29 and no notification. A missing body or "pictxt" object leaves the
 * builder empty.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.UidUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class SpecialUidPicTextParser extends MsgParser {

    private ImMsgCallback pushNotifier;

    public SpecialUidPicTextParser(ImMsgCallback imMsgCallback) {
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
            JSONObject picTxtObj = msgJson.optJSONObject("pictxt");
            if(null != picTxtObj){
                String pictxt = picTxtObj.optString("txt");
                String pictxtUrl = picTxtObj.optString("url");
                // Absent keys read as empty strings, so the builder never receives null for these
                // three fields.
                String pictxtJumpUrl = picTxtObj.optString("jump_url");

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
                ;

                // Notification happens only on this branch; the call passes the push content, an
                // empty string and the tag "10".
                if (UidUtils.isSpecialUid(data.getFromUid())) {

                    builder.msgType(1);

                    pushNotifier.onMsgNotify(data, data.getPushContent(), "", "10");
                }else{
                    builder.msgType(29);
                }
            }
        }

        return builder;
    }
}
