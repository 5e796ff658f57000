/*
 * Gives joined-channel rows a fixed display setting and type description, returning the same two
 * objects on every call; getSessionId3 is 0 for every session.
 */
package com.yy.im.session.presenter;

import com.yy.im.model.ChannelChatSession;
import com.yy.im.model.ChannelSessionData;
import com.yy.im.model.ChatSession;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

/**
 * Presenter for the rows of the channels the user joined, session type 1.
 */
public class ChannelEntrancePresenter extends BaseSessionPresenter {
    /**
     * Entrance 0 counts these rows as conversations; limit 0 shows all of them.
     */
    private SessionConfig sessionConfig = new SessionConfig(0, 0);
    /**
     * ChannelSessionData becomes ChannelChatSession rows.
     */
    private SessionBean sessionSpec = new SessionBean(1, ChannelSessionData.class, ChannelChatSession.class);

    @Override
    public long getSessionId3(ChatSession session) {
        return 0;
    }

    @Override
    public SessionConfig getDisplayConfig() {
        return sessionConfig;
    }

    @Override
    public SessionBean getBeanInfo() {
        return sessionSpec;
    }
}
