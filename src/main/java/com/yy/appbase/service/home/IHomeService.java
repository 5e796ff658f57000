package com.yy.appbase.service.home;

import androidx.lifecycle.LiveData;

import com.yy.appbase.deeplink.data.DeepLinkChannelParam;

/** The home module: its tabs. */
public interface IHomeService {
    /** The tab the home page shows, or null. */
    PageType getCurrentPageType();

    /** The home page's state as it changes. */
    LiveData<IMainPageState> currentPageState();

    /** Opens the channels tab at the channel list type with param. */
    void toChannel(int type, DeepLinkChannelParam param);
}
