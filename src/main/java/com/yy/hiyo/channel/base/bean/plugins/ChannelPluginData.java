package com.yy.hiyo.channel.base.bean.plugins;

/** The plugin (game) a channel runs. */
public class ChannelPluginData {
    /**
     * Unlike MyJoinChannelItem.ChannelPluginData, this has no mode.
     */
    private final String pluginId;

    public ChannelPluginData(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginId() {
        return pluginId;
    }
}
