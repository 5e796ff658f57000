/*
 * Gives game message rows a fixed display setting and type description, returning the same two
 * objects on every call; getSessionId3 is 0 for every session.
 */
package com.yy.im.session.presenter;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.im.model.ChatSession;
import com.yy.im.model.GameChatSession;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

/**
 * Presenter for the rows of games' messages to the user, session type 11.
 */
public class GamePushSessionPresenter extends BaseSessionPresenter {
    /**
     * Entrance 0 counts these rows as conversations; limit 0 shows all of them.
     */
    private SessionConfig sessionConfig = new SessionConfig(0, 0);
    /**
     * Stored IM messages become GameChatSession rows.
     */
    private SessionBean sessionSpec = new SessionBean(11, ImMessageDBBean.class, GameChatSession.class);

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
