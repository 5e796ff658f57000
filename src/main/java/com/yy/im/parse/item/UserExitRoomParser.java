/*
 * Handles a room-exit notice carrying an isExit flag. A main-thread task dispatches the sender uid
 * and the flag synchronously, then records the flag as a chat message. That record is stored
 * through the callback's database service as a task on YYTaskExecutor. parse itself returns null.
 */
package com.yy.im.parse.item;

import android.os.Message;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.service.IDBService;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.ImNotifyConst;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

public class UserExitRoomParser extends MsgParser {
    private ImMsgCallback handler;
    public UserExitRoomParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(final MsgData messageData) {
        Pair<JSONObject,JSONObject> msg = ImMsgUtils.parseMsgJson(messageData.getMsg());
        JSONObject txt = msg.first;
        JSONObject p = msg.second;
        // A missing "isExit" key reads as false.
        final boolean isExit = p.optBoolean("isExit");
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = ImNotifyConst.msgIdFifth;
                msg.obj = messageData.getFromUid();
                // arg1 encodes the flag: 1 when exiting, 0 otherwise.
                msg.arg1 = isExit ? 1 : 0;

                MsgDispatcher.getInstance().sendMessageSync(msg);
                // Saving runs after the synchronous dispatch, so its receivers run before the
                // record is queued for storage.
                saveExitMessage(messageData.getFromUid(), isExit);
            }
        });
        return null;
    }
    private void saveExitMessage(long senderUid, boolean isExit) {
        // The record uses the local current time for both send times instead of the server send
        // time, and no message id is set.
        MessageBuilder builder = MessageBuilder.newInstance();
        long currTime = System.currentTimeMillis();
        // The content is "true" or "false" from String.valueOf. The session id is derived from the
        // current account uid and the sender uid, and content type 10 and message type 6 are
        // fixed.
        final ImMessageDBBean dbMessage = builder.content(String.valueOf(isExit))
                .clientSendTime(currTime)
                .sendTime(currTime)
                .sendByMe(false)
                .sessionId(Utils.getSessionId(AccountUtil.getUid(), senderUid))
                .contentType(10)
                .uid(senderUid)
                .msgType(6).builder();
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The item is dropped when the database service returns no box for the current
                // user.
                MyBox<ImMessageDBBean> imMessageDBBeanMyBox = ((IDBService) handler.getServiceManager().getService(IDBService.class)).boxForCurUser(ImMessageDBBean.class);
                if (imMessageDBBeanMyBox != null) {
                    imMessageDBBeanMyBox.addItem(dbMessage);
                }
            }
        });
    }
}
