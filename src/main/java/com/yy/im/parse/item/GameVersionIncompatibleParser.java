/*
 * Handles a game-version-incompatible message. On the main thread it dispatches a model carrying
 * the game name, id, pk id and sender uid, and parse returns null.
 */
package com.yy.im.parse.item;

import android.os.Message;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.im.GameMessageModel;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.ImNotifyConst;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class GameVersionIncompatibleParser extends MsgParser {
    @Override
    public @Nullable MessageBuilder parse( final MsgData messageData) {
        // Only the second parsed object is used below.
        Pair<JSONObject, JSONObject> msg = ImMsgUtils.parseMsgJson(messageData.getMsg());
        JSONObject info = msg.first;
        JSONObject content = msg.second;
        // Missing keys become empty strings. These locals are final so the posted task can read
        // them.
        final String gameName = content.optString("gameName");
        final String gameId = content.optString("gameId");
        final String pkId = content.optString("pkId");
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The log line is written inside the task, when the main thread runs it rather
                // than when parse runs.
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(parserName,
                            "接收到游戏版本不兼容消息");
                }

                GameMessageModel gameMessageModel = new GameMessageModel();
                gameMessageModel.setGameName(gameName);
                gameMessageModel.setGameId(gameId);
                gameMessageModel.setPkId(pkId);
                // Besides the game fields, the model carries the sender uid.
                gameMessageModel.setFromUserId(messageData.getFromUid());

                Message message = Message.obtain();
                // Sent synchronously under ImNotifyConst.msgIdSeventh with the model as its
                // payload.
                message.what = ImNotifyConst.msgIdSeventh;
                message.obj = gameMessageModel;
                MsgDispatcher.getInstance().sendMessageSync(message);
            }
        });
        return null;
    }
}
