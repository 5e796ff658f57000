/*
 * Handles a game-invite-cancel message. It builds a game model from the second parsed JSON object
 * and schedules a delayed cancel notice carrying the model's pk id. It also hands the model to the
 * game invite service when that service is registered. An empty builder is returned.
 */
package com.yy.im.parse.item;

import android.os.Message;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.im.GameMessageModel;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class GameInviteCancelParser extends MsgParser {
    private ImMsgCallback handler;
    public GameInviteCancelParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(final MsgData messageData) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(this.parserName,
                    "接收到游戏取消:" + messageData.getSeq() + ", time:" + messageData.getSendTime());
        }
        Pair<JSONObject, JSONObject> data = ImMsgUtils.parseMsgJson(messageData.getMsg());
        JSONObject objInfo = data.first;
        JSONObject game = data.second;
        // Declared final so the posted task can read the pk id later.
        final GameMessageModel model = ImMsgUtils.initGameMessageModel(game, 1);
        // A missing "source" key yields 0.
        model.setSource(objInfo.optInt("source"));
        if(model != null) {
            // The notice is first posted to the main thread and then sent with a 1000 ms delay, so
            // NOTIFY_CANCEL_PK arrives about one second after the main thread picks it up. The
            // service call below is made during parse, before that delay ends.
            YYTaskExecutor.postToMainThread(
                    new Runnable() {
                        @Override public void run() {
                            Message message = Message.obtain();
                            message.what = BaseMsgDef.NOTIFY_CANCEL_PK;
                            message.obj = model.getPkId();
                            MsgDispatcher.getInstance().sendMessageDelayed(message,  1000);
                        }
                    }
            );
        }
        // Skipped when the callback's service manager returns no game invite service.
        if (model != null && handler.getServiceManager().getService(IGameInviteService.class) != null) {
            ((IGameInviteService) handler.getServiceManager().getService(IGameInviteService.class)).
                    receiveGameInviteMsg(model);
        }

        // A fresh empty builder is returned, with no fields copied from the message.
        return MessageBuilder.newInstance();
    }
}
