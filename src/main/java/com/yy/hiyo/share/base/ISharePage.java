package com.yy.hiyo.share.base;

import java.util.List;

/** A page that shares: its name for the share service and the channels it offers. */
public interface ISharePage {
    List<BaseShareChannel> getShareChannels();

    /**
     * The name the share service matches in getChannelsByPage.
     */
    String getPageName();
}
