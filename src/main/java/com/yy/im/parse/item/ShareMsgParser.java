/*
 * Turns a share message into a MessageBuilder using the "share" object of the first parsed JSON
 * object. It copies an optional set id from the second object and reports the message to the
 * callback with source "1017". The builder is returned even when no share object exists, and the
 * callback is made in every case.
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

public class ShareMsgParser extends MsgParser {

    private ImMsgCallback handler;
    public ShareMsgParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(MsgData messageData) {
        Pair<JSONObject, JSONObject> msg = ImMsgUtils.parseMsgJson(messageData.getMsg());
        JSONObject txt = msg.first;
        JSONObject p = msg.second;
        MessageBuilder builder = MessageBuilder.newInstance();

        if (txt != null) {
            final JSONObject share = txt.optJSONObject("share");
            if (share != null) {
                String url = share.optString("url");
                String id = share.optString("id");
                String type = share.optString("type");
                String jumpUrl = share.optString("jump_url");
                String title = share.optString("title");
                String subTitle = share.optString("subtitle");
                String content = share.optString("content");
                String smallUrl = share.optString("smallUrl");
                // The source falls back to 0 when absent.
                int source = share.optInt("source",0);
                // "is_circle" drives the same-city flag, which is forced off below for multi-video
                // shares.
                boolean sameCity = share.optBoolean("is_circle");
                String pluginId = share.optString("plugin_id", "");
                boolean isVideoShare = share.optBoolean("is_multi_video");
                // Every share built here uses message type 65.
                int msgType = 65;
                // For example, is_circle true with is_multi_video true ends with sameCity false.
                if (isVideoShare) {
                    sameCity = false;//现在视频分享，不支持同城
                }
                String extra = share.optString("extra");
                // The serial value is read from the key "reverse".
                String serial = share.optString("reverse");

                // Field mapping: title goes to reserve1, subtitle to reserve2, type to reserve3,
                // plugin id to reserve4 and small url to reverse5. The id goes to gameId, url to
                // imageUrl and source to fromType.
                builder.content(content)
                        .gameId(id)
                        .imageUrl(url)
                        .jumpUrl(jumpUrl)
                        .reserve1(title)
                        .reserve2(subTitle)
                        .reserve3(type)
                        .reserve4(pluginId)
                        .reverse5(smallUrl)
                        .isSameCity(sameCity)
                        .extra(extra)
                        .serial(serial)
                        .fromType(source)
                        .clientSendTime(messageData.getSendTime())
                        .sendTime(messageData.getSendTime())
                        .sendByMe(false)
                        .msgId(StringUtils.parseLong(messageData.getSeq()))
                                .sessionId(messageData.getSessionId())
                                .contentType(1)
                                .uid(messageData.getFromUid())
                                .msgType(msgType)
                ;
            }
        }

        // The set id is copied only when the key is present; otherwise the builder keeps its own
        // default.
        if (p != null && p.has("set_id")) {
            builder.setId(p.optString("set_id"));
        }

        // Fires with the fixed source "1017" and display-front false, even when no share object
        // was found.
        handler.onMsgReceived(messageData ,"1017", false);
        return builder;
    }
}
