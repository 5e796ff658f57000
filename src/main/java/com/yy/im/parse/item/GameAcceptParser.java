/*
 * Handles a game-accept message by building a game message model and passing it to the game invite
 * service. The model's source comes from the first parsed JSON object and the rest from the
 * second. No chat content is set; an empty builder is returned.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class GameAcceptParser extends MsgParser {
    private ImMsgCallback handler;
    public GameAcceptParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(final MsgData messageData) {
        // Logs the sequence number and send time only at info level.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(this.parserName,
                    "接收到游戏接受" + messageData.getSeq() + ", time:" + messageData.getSendTime());
        }
        Pair<JSONObject, JSONObject> data = ImMsgUtils.parseMsgJson(messageData.getMsg());
        JSONObject info = data.first;
        JSONObject content = data.second;
        // The literal 3 is passed unchanged to initGameMessageModel along with the content object.
        GameMessageModel gameMessageModel = ImMsgUtils.initGameMessageModel(content, 3);
        // A missing "source" key yields 0.
        gameMessageModel.setSource(info.optInt("source"));
        // The service is fetched from the global service manager proxy, not through the stored
        // callback.
        IGameInviteService gameInviteService = (IGameInviteService) ServiceManagerProxy.getServiceManager().getService(IGameInviteService.class);
        gameInviteService.receiveGameInviteMsg(gameMessageModel);

        // A fresh empty builder is returned, with no fields copied from the message.
        return MessageBuilder.newInstance();
    }
}
