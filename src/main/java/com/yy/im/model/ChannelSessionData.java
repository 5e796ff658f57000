/*
 * Holds the joined channel a channel row is built from; ChannelChatSession reads the row's id and
 * name from it.
 */
package com.yy.im.model;

import com.yy.hiyo.channel.base.bean.MyJoinChannelItem;

/**
 * A channel's row data: the joined channel.
 */
public class ChannelSessionData {
    private final MyJoinChannelItem channelItem;

    public ChannelSessionData(MyJoinChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    public MyJoinChannelItem getChannelItem() {
        return channelItem;
    }
}
