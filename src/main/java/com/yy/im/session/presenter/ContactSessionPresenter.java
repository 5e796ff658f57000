/*
 * Presenter for one kind of session row. It returns a fixed display config and type info and
 * ignores notifications. On a click it opens the chat page for the session's uid, or deletes the
 * session when that uid is not positive.
 */
package com.yy.im.session.presenter;

import android.view.View;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Notification;
import com.yy.hiyo.im.ImService;
import com.yy.im.model.ChatSession;
import com.yy.im.model.StrangerChatSession;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

public class ContactSessionPresenter extends BaseSessionPresenter {

    private SessionConfig sessionConfig;
    private SessionBean typeInfo;

    public ContactSessionPresenter() {
        sessionConfig = new SessionConfig(0, 0);
        // Pairs the value 15 with ImMessageDBBean and StrangerChatSession. getBeanInfo hands back
        // this one instance on every call.
        typeInfo = new SessionBean(15, ImMessageDBBean.class, StrangerChatSession.class);
    }

    @Override
    public void notify(Notification notification) {

    }

    @Override
    public SessionConfig getDisplayConfig() {
        return sessionConfig;
    }

    @Override
    public long getSessionId3(ChatSession session) {
        // Returns 0 whatever session is passed.
        return 0;
    }

    @Override
    public SessionBean getBeanInfo() {
        return typeInfo;
    }

    @Override
    public void onItemClick(ChatSession session, View itemView, int position, int requestCode) {
        super.onItemClick(session, itemView, position, requestCode);
        long uid = session.getUid();
        // A uid of zero or below cannot open a chat page, so the session is deleted through
        // ImModule and the click ends here.
        if (uid <= 0) {
            ((ImModule) KvoModuleManager.getModule(ImModule.class)).deleteSession(session.getSessionId());
            return;
        }
        // The page source is built from the uid together with the fixed value 4.
        ImPageSourceData sourceData = new ImPageSourceData(uid, 4);
        // If the IM service is absent, the open request is dropped without an error.
        if (ServiceManagerProxy.getService(ImService.class) != null) {
            ((ImService) ServiceManagerProxy.getService(ImService.class)).openImPage(sourceData);
        }
    }
}
