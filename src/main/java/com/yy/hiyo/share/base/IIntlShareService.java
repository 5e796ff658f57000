package com.yy.hiyo.share.base;

import java.util.List;

/** The app's share service. */
public interface IIntlShareService {
    /** The channels the page may share through. */
    List<BaseShareChannel> getChannelsByPage(ISharePage page);
}
