/*
 * Session item tied to GamePublicEntranceData and GamePublicEntranceSession. It supplies a fixed
 * display config and bean info, returns 0 as every session id, ignores notifications and leaves
 * clicks to BaseSessionPresenter.
 */
package com.yy.im.session.presenter;

import com.yy.framework.core.Notification;
import com.yy.im.model.ChatSession;
import com.yy.im.model.GamePublicEntranceData;
import com.yy.im.model.GamePublicEntranceSession;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

/**
 * GamePublicEntranceData
 */

public class SystemNoticeItem extends BaseSessionPresenter {
    private SessionConfig displayConfig = new SessionConfig(1, 0);

    /**
     * SessionItemManager.findItemByBeanClass selects this item when the class this bean reports
     * matches.
     */
    private SessionBean beanInfo = new SessionBean(8, GamePublicEntranceData.class, GamePublicEntranceSession.class);

    @Override
    public void notify(Notification notification) {

    }

    @Override
    public SessionConfig getDisplayConfig() {
        return displayConfig;
    }

    @Override
    public long getSessionId3(ChatSession data) {
        return 0;
    }

    @Override
    public SessionBean getBeanInfo() {
        return beanInfo;
    }
}
