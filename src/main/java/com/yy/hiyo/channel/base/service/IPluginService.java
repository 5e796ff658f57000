package com.yy.hiyo.channel.base.service;

import com.yy.hiyo.channel.base.bean.plugins.ChannelPluginData;

/** A channel's plugins. */
public interface IPluginService {
    /** The plugin running now, or null. */
    ChannelPluginData getCurPluginData();
}
