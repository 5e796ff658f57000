package com.yy.hiyo.channel.base;

import com.yy.hiyo.channel.base.callback.IMsgReceiver;

/**
 * The channel (group room) module's central service, as the IM module uses it.
 */
public interface IChannelCenterService {
    /** Makes sure the channel message handlers are registered with their message sources. */
    void ensureMsgHandler();

    /** The receiver that turns channel message items into public-screen messages; null if none. */
    IMsgReceiver getMsgReceiver();

    /** The channel roomId the user is in, or null. */
    com.yy.hiyo.channel.base.service.IChannel getChannel(String roomId);
}
