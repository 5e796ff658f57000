/*
 * Handles game-result "like" messages. It reports each one to the like service and returns it as a
 * chat message. The message JSON's "glike" object supplies a like type, a sender uid and a text.
 * Those three values go to ILikeService.onRecivedGameResultLike when the callback, its service
 * manager and the service are all available. The same text becomes the content of a message with
 * msgType 13 and contentType 1. A message without "glike" yields null.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.service.ILikeService;
import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * @function IM点赞解析
 */
public class GameLikeParser extends MsgParser {

    /**
     * Gives access to the service manager through which ILikeService is looked up; null is
     * tolerated and simply skips the service notification.
     */
    private ImMsgCallback parseContext;

    public GameLikeParser(ImMsgCallback parseContext) {
        this.parseContext = parseContext;
    }


    @Override
    @Nullable
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject optionalJson = pair.second;

        MessageBuilder builder = MessageBuilder.newInstance();
        // Logged only when the log level is below info.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("MsgInnerGLike", "接收到游戏结果点赞", new Object[0]);
        }
        // If "glike" is missing, jsonText is null and no message is built.
        JSONObject jsonText = msgJson.optJSONObject("glike");
        if (jsonText == null) {
            return null;
        }
        // Each link is checked for null, so a missing service skips the notification but still
        // lets the chat message be built.
        if (parseContext != null && parseContext.getServiceManager() != null && parseContext.getServiceManager().getService(ILikeService.class) != null) {
            ((ILikeService)parseContext.getServiceManager().getService(ILikeService.class)).onRecivedGameResultLike(jsonText.optLong("ltype"), jsonText.optLong("fuid"), jsonText.optString("txt"));
        }
        // Client and server send time both use the item's send time. The message id comes from the
        // numeric value of the item's seq string, and sendByMe is false because likes always come
        // from another user.
        builder.content(jsonText.optString("txt")).
                clientSendTime(item.getSendTime()).
                sendTime(item.getSendTime()).
                sendByMe(false).
                msgId(StringUtils.parseLong(item.getSeq())).
                sessionId(item.getSessionId()).
                contentType(1).
                uid(item.getFromUid()).
                msgType(13).
                builder();
        return builder;
    }

}
