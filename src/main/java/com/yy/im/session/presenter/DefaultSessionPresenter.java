package com.yy.im.session.presenter;

import com.yy.im.model.ChatSession;
import com.yy.im.model.OfficialAccountSession2;
import com.yy.im.model.SessionListHolder;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

/**
 * Presenter with the base behaviour only, for the activity accounts' entrance row (session type
 * 14, id "-8"): a tap opens its list (the controller does), a long press offers to ignore its
 * unread.
 */
public class DefaultSessionPresenter extends BaseSessionPresenter {
    /**
     * Same display config as BbsNoticeSessionPresenter's; the channel and game-push presenters use
     * (0, 0).
     */
    private SessionConfig sessionConfig = new SessionConfig(1, 0);
    private SessionBean sessionSpec = new SessionBean(14, SessionListHolder.class, OfficialAccountSession2.class);

    /**
     * Every session of this type gets 0 here, whichever session is passed.
     */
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
