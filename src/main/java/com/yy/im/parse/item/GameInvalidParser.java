/*
 * Handles a game-invalidated message. It first tells the game invite service, when one is
 * registered, and then on the main thread dispatches a model carrying the game name, id and pk id.
 * It returns null instead of a builder.
 */
package com.yy.im.parse.item;

import android.os.Message;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.im.GameMessageModel;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.ImNotifyConst;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class GameInvalidParser extends MsgParser {
    private ImMsgCallback handler;
    public GameInvalidParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(final MsgData messageData) {
        Pair<JSONObject, JSONObject> msg = ImMsgUtils.parseMsgJson(messageData.getMsg());
        JSONObject info = msg.first;
        JSONObject content = msg.second;
        // optString gives empty strings for missing keys, so the service and the model may receive
        // "" rather than null. These locals are final so the posted task can read them.
        final String gameName = content.optString("gameName");
        final String gameId = content.optString("gameId");
        final String pkId = content.optString("pkId");

        // The service is notified only when the callback's service manager returns it. The
        // main-thread dispatch below happens either way.
        if (handler.getServiceManager().getService(IGameInviteService.class) != null) {
            ((IGameInviteService) handler.getServiceManager().getService(IGameInviteService.class)).receiveGameInvalidMsg(
                    messageData.getFromUid(), gameId, pkId);
        }
        // The task runs after parse has returned, and sendMessageSync delivers the message within
        // that main-thread task.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                //展示游戏失效消息
                GameMessageModel gameMessageModel = new GameMessageModel();
                gameMessageModel.setGameName(gameName);
                gameMessageModel.setGameId(gameId);
                gameMessageModel.setPkId(pkId);

                Message message = Message.obtain();
                // Dispatched under ImNotifyConst.msgIdSixth with the model as its payload.
                message.what = ImNotifyConst.msgIdSixth;
                message.obj = gameMessageModel;
                MsgDispatcher.getInstance().sendMessageSync(message);
            }
        });
        return null;
    }
}
