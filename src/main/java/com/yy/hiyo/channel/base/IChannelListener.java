package com.yy.hiyo.channel.base;

import com.yy.hiyo.channel.base.bean.MyJoinChannelItem;

/** Hears taps on a channel row. */
public interface IChannelListener {
    /**
     * The row's MyChannelItem arrives typed as MyJoinChannelItem.
     */
    void onChannelItemClick(MyJoinChannelItem channelInfo);
}
