/*
 * Forwards game-icon notifications from IM messages to the app's message dispatcher and never
 * produces a chat message. When the message JSON has a "gamenotify" object, the item's seq and
 * sendTime are written into it. The object is then sent as ON_RECEIVE_GAME_ICON_NOTIFY. Messages
 * without that key are ignored.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.MsgParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function IM游戏图标通知解析
 */
public class GameIconNotifyParser extends MsgParser {


    @Override
    @Nullable
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject optionalJson = pair.second;
        // A null first element or a missing "gamenotify" key skips dispatch entirely.
        if (msgJson != null && msgJson.has("gamenotify")) {
            try {
                JSONObject jsonObject = msgJson.getJSONObject("gamenotify");
                if (null != jsonObject) {
                    // Sequence and send time are added to the forwarded object so the receiver can
                    // identify and order the notification without the original MsgData.
                    jsonObject.put("seq", item.getSeq());
                    jsonObject.put("sendTime", item.getSendTime());
                }
                // The JSON object itself rides as the message payload, with both int arguments 0.
                MsgDispatcher.getInstance().sendMessage(BaseMsgDef.ON_RECEIVE_GAME_ICON_NOTIFY, 0, 0, jsonObject);
            } catch (JSONException e) {
                // A JSONException from getJSONObject or put is only logged, and the notification
                // is not dispatched.
                MLog.error(parserName, e);
            }
        }
        // Always null, so the caller stores no chat message for this type.
        return null;
    }

}
