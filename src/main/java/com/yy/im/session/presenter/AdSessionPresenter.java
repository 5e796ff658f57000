/*
 * Places the ad entry, the session with id "-4", into the chat session list at the row the ad
 * service reports. attach registers for two global notifications. notify either builds and inserts
 * the ad session when it is missing, or unchecks it when it is the only entry in the module's
 * normal session list. insertAdSession moves an existing ad session inside a caller's list. All
 * lookups and inserts go through the listener set by the base attach, so attach must run first.
 */
package com.yy.im.session.presenter;

import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.event.kvo.KvoSource;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.wallet.base.IAdService;
import com.yy.im.ImModuleData;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.model.AdChatSession;
import com.yy.im.model.ChatSession;
import com.yy.im.model.ChatSessionBase;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdSessionPresenter extends BaseSessionPresenter {

    private SessionConfig sessionConfig = new SessionConfig(1,0);
    /**
     * Registered with ChatSession in the base attach; the same first number is passed to
     * getAdLineNumber below.
     */
    private SessionBean sessionSpec = new SessionBean(5, AdChatSession.class, ChatSessionBase.class);

    @Override
    public long getSessionId3(@NotNull ChatSession session) {
        return 0;
    }

    @Override
    public SessionBean getBeanInfo() {
        return sessionSpec;
    }

    @Override
    public void attach(Environment environment, SessionItemCallback listener) {
        super.attach(environment, listener);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_AD_SESSION_SHOW, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_AD_SESSION_CHECK, this);
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id == ChatNotificationDef.IM_AD_SESSION_SHOW) {
            int line = ((IAdService) ServiceManagerProxy.getServiceManager().getService(IAdService.class)).getAdLineNumber(5);
            // A row of -1 returns here without touching the list.
            if (line == -1) {
                return;
            }
            ChatSession adSession = findSession("-4");
            // Only a missing session is built and inserted. An existing one keeps its place and
            // only has setAvatarUrl applied below.
            if (adSession == null) {
                adSession = new ChatSessionBase();
                ((ChatSessionBase) adSession).bindServiceManager(ServiceManagerProxy.getServiceManager());
                // The payload is applied only when it is an AdChatSession; otherwise the new
                // session is inserted without data.
                if (notification.extObj instanceof AdChatSession) {
                    ((ChatSessionBase) adSession).setData((AdChatSession) notification.extObj);
                }
                if (listener != null) {
                    listener.insertSession((ChatSessionBase) adSession, line);
                }
            }
            if (adSession instanceof ChatSessionBase) {
                ((ChatSessionBase) adSession).setAvatarUrl("");
            }
        } else if (notification.id == ChatNotificationDef.IM_AD_SESSION_CHECK) {
            ChatSession adSession = findSession("-4");
            if (adSession instanceof ChatSessionBase) {
                KvoSource data = KvoModuleManager.getModuleData(ImModule.class);
                if (data instanceof ImModuleData) {
                    List sessions = (List) ((ImModuleData) data).normalChatSessions.getValue();
                    // The ad session is unchecked only when it is the sole entry of
                    // normalChatSessions: a list of [ad] triggers it, but [ad, chat] does not.
                    if (sessions != null && sessions.contains(adSession)) {
                        if (sessions.size() == 1) {
                            if (listener != null) {
                                listener.setSessionChecked(adSession, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the ad session inside sessions to the ad row, changing the list in place. It returns
     * without change on a null or empty list, a row of -1, or when no "-4" session exists.
     */
    public void insertAdSession(List<ChatSession> sessions) {
        if (sessions == null || sessions.isEmpty()) {
            return;
        }
        int line = ((IAdService) ServiceManagerProxy.getServiceManager().getService(IAdService.class)).getAdLineNumber(5);
        if (line == -1) {
            return;
        }
        ChatSession adSession = findSession("-4");
        if (adSession == null) {
            return;
        }
        // Removing first keeps the ad from appearing twice, and the clamp below then uses the size
        // without it.
        sessions.remove(adSession);
        // Clamps the row into 0..size. With three other sessions and a row of 5, the ad is
        // appended at index 3; a row of -2 becomes 0.
        if (line < 0) {
            line = 0;
        }
        if (sessions.size() < line) {
            line = sessions.size();
        }

        sessions.add(line,adSession);

    }

    @Override
    @NotNull
    public SessionConfig getDisplayConfig() {
        return sessionConfig;
    }

}
