/*
 * Reads nothing from the message. It only sends MSG_USER_LEAVE_IM_ROOM through the dispatcher and
 * returns null, so no chat message is built.
 */
package com.yy.im.parse.item;

import androidx.annotation.Nullable;

import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.MsgParser;

public class UserLeaveImRoomParser extends MsgParser {
    public UserLeaveImRoomParser(){
    }
    @Override
    public @Nullable MessageBuilder parse(MsgData messageData) {
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.MSG_USER_LEAVE_IM_ROOM);
        return null;
    }
}
