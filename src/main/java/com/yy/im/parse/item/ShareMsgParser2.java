/*
 * Parses a "share" IM message (a game or other shared content) into a builder with content type 1.
 * Fields of the "share" object fill the builder's image, jump URL, game id, reserve slots,
 * same-city flag and source type. The message type is 63 for multi-person video shares and 54
 * otherwise. Separately, a "set_id" in the extension is copied to the builder, and onMsgReceived
 * is always called with "1017" and false.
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
 * Description:游戏或者其他分享类消息
 */
public class ShareMsgParser2 extends MsgParser {
    private ImMsgCallback pushNotifier;

    public ShareMsgParser2(ImMsgCallback imMsgCallback) {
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
            JSONObject shareObj = msgJson.optJSONObject("share");
            if (null != shareObj) {
                String url = shareObj.optString("url");
                String gameId = shareObj.optString("id");
                String gameName = shareObj.optString("type");
                String gameJumpUrl = shareObj.optString("jump_url");
                String gameTitle = shareObj.optString("title");
                String subTitle = shareObj.optString("subtitle");
                String content = shareObj.optString("content");
                String smallUrl = shareObj.optString("smallUrl");
                // A missing "source" defaults to 0; the value goes to fromType.
                int fromType = shareObj.optInt("source", 0);
                // is_circle 同城标记
                boolean isSemeCity = shareObj.optBoolean("is_circle", false);
                String pluginId = shareObj.optString("plugin_id", "");

                //多人视频分享消息使用单独的消息类型
                boolean isMultiVido = shareObj.optBoolean("is_multi_video");
                // Example: {"is_multi_video":true,"is_circle":true} gives message type 63 with
                // isSameCity false; with is_multi_video absent it gives 54 and keeps the is_circle
                // value.
                int contentType = isMultiVido ? 63 : 54;
                //多人视频分享，非同城，去掉circle标记
                if (isMultiVido)
                    isSemeCity = false;
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(parserName, "IImMsgParse isMultiVideo:" + isMultiVido);
                }
                builder.content(content)
                        .gameId(gameId)
                        .imageUrl(url)
                        .jumpUrl(gameJumpUrl)
                        .reserve1(gameTitle)
                        .reserve2(subTitle)
                        .reserve3(gameName)
                        .reserve4(pluginId)
                        .reverse5(smallUrl)
                        .isSameCity(isSemeCity)
                        .fromType(fromType)
                        .clientSendTime(data.getSendTime())
                        .sendTime(data.getSendTime())
                        .sendByMe(false)
                        .msgId(StringUtils.parseLong(data.getSeq()))
                        .sessionId(data.getSessionId())
                        .contentType(1)
                        .uid(data.getFromUid())
                        .msgType(contentType);

            }

        }

        // has() is checked first, so setId is left untouched when the key is absent instead of
        // being set to an empty string.
        if(msgExt != null && msgExt.has("set_id")){
            builder.setId(msgExt.optString("set_id"));
        }

        // Called after the builder is filled, even when no "share" object was found.
        pushNotifier.onMsgReceived(data, "1017", false);

        return builder;
    }



}
