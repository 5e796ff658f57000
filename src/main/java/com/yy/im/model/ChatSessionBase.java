package com.yy.im.model;

import com.yy.appbase.service.IServiceManager;
import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * Session type 5, id "-4": the ad row, kept at the line the ad service gives it. It shows the ad
 * (AdChatSession) once one is set, a "sponsored" row until then.
 */
public class ChatSessionBase extends ChatSession<AdChatSession> {
    private IServiceManager serviceManager;

    public ChatSessionBase() {
        super(5, null);
        setSessionId("-4");
        setStatus(1);
        setTitle(ResourceUtils.getString(R.string.title_ad_session));
        setSummary("");
        setDefaultAvatarRes(R.drawable.icon_ad_session);
    }

    @Override
    public void refreshData() {
        setTitle(getLastMessage().title);
        setSummary(getLastMessage().text);
    }

    /** Sets the service manager the row reaches the ad service through. */
    public void bindServiceManager(IServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    public IServiceManager getServiceManager() {
        return serviceManager;
    }
}
