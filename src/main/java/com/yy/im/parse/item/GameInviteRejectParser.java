/*
 * Handles a game invite rejection message. It builds a GameMessageModel from the message extension
 * with ImMsgUtils.initGameMessageModel and the type argument 2, then copies the body's "source"
 * into it. The model goes to IGameInviteService when the callback's service manager can supply
 * that service. No chat content is produced; an empty builder is returned.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.im.GameMessageModel;
import com.yy.base.logger.MLog;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * Description:拒绝邀请解析类
 */
public class GameInviteRejectParser extends MsgParser {

    private ImMsgCallback pushNotifier;

    public GameInviteRejectParser(ImMsgCallback imMsgCallback) {
        this.pushNotifier = imMsgCallback;
    }

    @Override
    @Nullable
    public MessageBuilder parse(MsgData data) {
        if(MLog.isLogLevelBlowInfo()){
            MLog.info(parserName, "接收到游戏拒绝", new Object[0]);
        }

        Pair<JSONObject,JSONObject> pair = ImMsgUtils.parseMsgJson(data.getMsg());
        JSONObject msgJson = pair.first;
        JSONObject msgExt = pair.second;
        GameMessageModel messageModel = ImMsgUtils.initGameMessageModel(msgExt,2);
        messageModel.setSource(msgJson.optInt("source"));
        if (messageModel != null) {
            // The service is looked up through pushNotifier's service manager; when it has no
            // IGameInviteService, the model is dropped without any log.
            if(pushNotifier.getServiceManager().getService(IGameInviteService.class) != null) {
                ((IGameInviteService) pushNotifier.getServiceManager().getService(IGameInviteService.class)).receiveGameInviteMsg(messageModel);
            }
        }
        return MessageBuilder.newInstance();
    }

}
