package com.yy.appbase.service;

import android.os.Bundle;
import android.os.Message;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.framework.core.MsgDispatcher;

/** The web module's service, plainly: opening a page sends OPEN_WEB_PAGE (data: url, title). */
public class WebService implements IWebService {
    /**
     * Whoever handles OPEN_WEB_PAGE opens the page; url and title travel in the message's Bundle
     * under "url" and "title".
     */
    @Override
    public void loadUrl(String url, String title) {
        Message msg = Message.obtain();
        msg.what = AppbaseMsgDef.OPEN_WEB_PAGE;
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("title", title);
        msg.setData(data);
        MsgDispatcher.getInstance().sendMessage(msg);
    }
}
