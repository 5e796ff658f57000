package com.yy.hiyo.channel.base.bean.create;

import android.os.Message;

import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;

/** The entry of the channel module's creation page. */
public enum ChannelCreatorControllerEnter {
    /**
     * The single enum constant makes this the only entry.
     */
    INSTANCE;

    /** Opens the creation page with params; animate: with the opening animation. */
    public void go(CreateChannelParams params, boolean animate) {
        Message msg = Message.obtain();
        msg.what = BaseMsgDef.OPEN_CREATE_CHANNEL_PAGE;
        msg.obj = params;
        // A Message carries ints, so animate travels as 1 or 0.
        msg.arg1 = animate ? 1 : 0;
        MsgDispatcher.getInstance().sendMessage(msg);
    }
}
