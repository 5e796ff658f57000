package com.yy.hiyo.channel;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.channel.base.EnterParam;
import com.yy.hiyo.channel.base.IRoomService;

/** The channel module's rooms, plainly: entering one sends ENTRY_CHANNEL (obj: the param). */
public class RoomService implements IRoomService {
    @Override
    public void enterRoom(EnterParam param) {
        MsgDispatcher.getInstance().sendMessage(AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL, param);
    }
}
