/*
 * Parses official game messages into chat messages and always reports the item to the callback
 * with its push source. The "game" object's gameid, msgid, said and text fill a msgType 37
 * message. gameid goes into reverse1, said into reverse2 and msgid into reverse3. This happens
 * only when both gameid and text are non-empty. The item's push payload is then read for
 * "push_source" and an optional "display_front" flag, which go to onMsgReceived. The builder is
 * returned in every case, including when its fields were never filled.
 */
package com.yy.im.parse.item;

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

/**
 * @function IM游戏 官方消息
 */
public class GamePublicParser extends MsgParser {

    /**
     * Required here. Unlike GameLikeParser, parse calls onMsgReceived on it without a null check.
     */
    private ImMsgCallback parseContext;

    public GamePublicParser(ImMsgCallback parseContext) {
        this.parseContext = parseContext;
    }


    @Override
    @Nullable
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgJson = pair.first;

        MessageBuilder builder = MessageBuilder.newInstance();
        JSONObject gameJson = msgJson.optJSONObject("game");
        if (null != gameJson) {
            String gameId = gameJson.optString("gameid");
            String msgId = gameJson.optString("msgid");
            String said = gameJson.optString("said");
            String text = gameJson.optString("text");

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("MsgInnerGamePublic", "gameId=%s, msgId=%s, said=%s, text=%s", gameId, msgId, said, text);
            }
            // Both gameId and text must be non-empty; otherwise the builder stays unfilled but is
            // still returned below.
            if (!StringUtils.isEmpty(gameId) && !StringUtils.isEmpty(text)) {
                builder.content(text)
                        .clientSendTime(item.getSendTime())
                        .sendTime(item.getSendTime())
                        .sendByMe(false)
                        .msgId(StringUtils.parseLong(item.getSeq()))
                        .sessionId(item.getSessionId())
                        .msgType(37)
                        .uid(item.getFromUid())
                        .reverse1(gameId)
                        .reverse2(said)
                        .reverse3(msgId);
            }
        }

        // The push payload is processed independently of whether a game message was built, so
        // onMsgReceived runs for every item whose payload parses.
        String strPushPayload = item.getPushPayload();
        try {
            JSONObject extras = JsonParser.obtainJSONObject(strPushPayload);
            String pushSource = extras.optString("push_source");
            // With the key absent, displayFront defaults to false; when present, optBoolean reads
            // its value.
            if (extras.has("display_front")) {
                boolean displayFront = extras.optBoolean("display_front");
                parseContext.onMsgReceived(item, pushSource, displayFront);
            } else {
                parseContext.onMsgReceived(item, pushSource, false);
            }
        } catch (JSONException e) {
            // If the push payload fails to parse, onMsgReceived is not called at all for this
            // item.
            MLog.error("MsgInnerGamePublic", e);
        }

        return builder;
    }

}
