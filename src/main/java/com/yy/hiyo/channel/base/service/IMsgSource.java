package com.yy.hiyo.channel.base.service;

import com.yy.hiyo.channel.base.callback.IMsgReceiver;

/** A source of channel messages, which hands what it receives to its receiver. */
public interface IMsgSource {
    /**
     * ChannelCenterService calls this at most once, passing itself as the receiver.
     */
    void init(IMsgReceiver receiver);

    String channelName();
}
