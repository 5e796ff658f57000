package com.yy.hiyo.channel.base.service;

/** A channel the user is in. */
public interface IChannel {
    /**
     * The channel's plugins; getCurPluginData tells which plugin runs now.
     */
    IPluginService getPluginService();
}
