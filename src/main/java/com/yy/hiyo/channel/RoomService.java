package com.yy.hiyo.channel;

import android.os.Message;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.base.logger.MLog;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.channel.base.IRoomService;

/**
 * The channel module's rooms, plainly: entering a room sends the channel module's ENTRY_CHANNEL
 * message with the EnterParam, which its controller answers by opening the room.
 */
public class RoomService implements IRoomService {
    private static final String TAG = "RoomService";

    @Override
    public void enterRoom(EnterParam param) {
        // A null param sends nothing and logs nothing.
        if (param == null) {
            return;
        }
        MLog.info(TAG, "enter room %s from %d", param.roomId, param.entry);
        Message msg = Message.obtain();
        // ENTRY_CHANNEL carries the EnterParam itself as obj, so the handler must cast obj to
        // EnterParam.
        msg.what = AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL;
        msg.obj = param;
        MsgDispatcher.getInstance().sendMessage(msg);
    }
}
