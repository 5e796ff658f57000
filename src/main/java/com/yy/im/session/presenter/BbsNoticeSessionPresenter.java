/*
 * Gives the square's new-posts notice row a fixed display setting and type description, returning
 * the same two objects on every call; getSessionId3 is 0 for every session.
 */
package com.yy.im.session.presenter;

import com.yy.im.model.BbsNoticeSession;
import com.yy.im.model.ChatSession;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

import net.ihago.bbs.srv.mgr.PostsNotice;

/**
 * Presenter for the square's new-posts notice row, session type 9, an entrance row.
 */
public class BbsNoticeSessionPresenter extends BaseSessionPresenter {
    /**
     * Entrance 1 leaves these rows out of the list's conversation counts; limit 0 shows all of
     * them.
     */
    private SessionConfig sessionConfig = new SessionConfig(1, 0);
    /**
     * PostsNotice data becomes BbsNoticeSession rows.
     */
    private SessionBean sessionSpec = new SessionBean(9, PostsNotice.class, BbsNoticeSession.class);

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
