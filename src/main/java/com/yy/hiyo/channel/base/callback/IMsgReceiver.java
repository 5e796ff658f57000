package com.yy.hiyo.channel.base.callback;

import biz.IMMsgItem;

import com.yy.hiyo.channel.base.bean.ChannelPushContent;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;

/**
 * Takes channel messages from a message source (IMsgSource).
 */
public interface IMsgReceiver {
    /** True for items this app version cannot show, which are dropped before conversion. */
    boolean isUnSupportBelow_3_3(IMMsgItem item);

    /** Turns a received item into a public-screen message; null when it cannot. */
    BaseImMsg transformMsgItem(String msgId, IMMsgItem item, ChannelPushContent pushContent);

    /** Called on the main thread with each converted message and the source's name. */
    void onReceiveMsg(String sourceName, BaseImMsg msg);
}
