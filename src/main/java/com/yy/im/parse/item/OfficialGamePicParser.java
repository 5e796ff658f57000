/*
 * Parses official picture-and-text game messages into chat messages with msgType 20. The "gpictxt"
 * object is mapped to OfficialGamePushInfo, whose content becomes the message text. The raw JSON
 * is stored in reserve3, and onMsgNotify is called with the content, gid and source "10". A
 * message naming a gameId the game info service does not know is dropped with null. A message
 * without "gpictxt" returns an unfilled builder.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.module.room.data.OfficialGamePushInfo;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * @function 官方图文消息解析
 */
public class OfficialGamePicParser extends MsgParser {

    /**
     * Used to reach IGameInfoService and to raise the push notification via onMsgNotify.
     */
    private ImMsgCallback parseContext;

    public OfficialGamePicParser(ImMsgCallback parseContext) {
        this.parseContext = parseContext;
    }


    @Override
    @Nullable
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject optionalJson = pair.second;

        MessageBuilder builder = MessageBuilder.newInstance();
        if (msgJson.has("gpictxt")) {
            JSONObject topJson = msgJson.optJSONObject("gpictxt");
            // The check runs only when gameId is present. Without it the message is accepted as
            // is, and pushInfo.gid comes from whatever the JSON mapping yields.
            if (topJson.has("gameId")) {
                String gid = topJson.optString("gameId");
                IGameInfoService service = (IGameInfoService)parseContext.getServiceManager().getService(IGameInfoService.class);
                // An unknown game id means the client cannot show the game, so the whole message
                // is discarded.
                if (service.getGameInfoByGid(gid) == null) {
                    return null;
                }
            }
            OfficialGamePushInfo pushInfo = JsonParser.parseJsonObject(topJson.toString(), OfficialGamePushInfo.class);
            // reserve3 keeps the full "gpictxt" JSON so the displayed message can read fields
            // beyond the content later.
            builder.content(pushInfo.content).
                    reserve3(topJson.toString()).
                    clientSendTime(item.getSendTime()).sendTime(item.getSendTime()).
                    sendByMe(false).msgId(StringUtils.parseLong(item.getSeq())).sessionId(item.getSessionId()).msgType(20).uid(item.getFromUid());
            parseContext.onMsgNotify(item, pushInfo.content, pushInfo.gid, "10");
        }
        return builder;
    }

}
