/*
 * Shared base for the session-list presenters. It keeps the callback and dialog manager set in
 * attach, resolves sessions by id through that callback, and supplies default list behaviour. A
 * long click builds a popup menu whose buttons depend on the session's type. A click with unread
 * messages reports which kind of session was tapped, and removal passes a per-type URI to
 * GameOfficialReporter. Subclasses supply getBeanInfo, override notify and attach, and call these
 * versions through super.
 */
package com.yy.im.session.presenter;

import android.view.View;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.Environment;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.im.GameOfficialReporter;
import com.yy.im.ImNotifyConst.ChatNotificationDef;
import com.yy.im.R;
import com.yy.im.model.ChannelChatSession;
import com.yy.im.model.ChatSession;
import com.yy.im.model.GameChatSession;
import com.yy.im.model.GamePublicSession;
import com.yy.im.model.GamePushChatSession;
import com.yy.im.model.NewAddedRequestSession;
import com.yy.im.model.OfficialAccountSession;
import com.yy.im.model.PersonalChatSession;
import com.yy.im.model.SingleChatSession;
import com.yy.im.model.SingleSession;
import com.yy.im.model.StrangerChatSession;
import com.yy.im.model.StrangerEntranceSession;
import com.yy.im.report.ImReport;
import com.yy.im.session.SessionItem;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSessionPresenter implements INotify, SessionItem {
    /**
     * Created in attach, so menus can only be shown after attach has run.
     */
    protected DialogLinkManager dialogLinkManager;
    /**
     * Set in attach; while it is null, findSession returns null and nothing is inserted.
     */
    protected SessionItemCallback listener;

    @Override
    public void notify(Notification notification) {

    }

    /**
     * Must run before any lookup or menu. getBeanInfo is called here, after subclass field
     * initialisers, so the bean it returns is already built.
     */
    public void attach(Environment environment, SessionItemCallback listener) {
        this.listener = listener;
        dialogLinkManager = new DialogLinkManager(environment.getContext());
        ChatSession.registerSessionType(getBeanInfo());
    }

    /**
     * Delegates to the callback and returns null when attach has not run yet.
     */
    public ChatSession findSession(String id) {
        if (listener != null) {
            return listener.findSessionById(id);
        }
        return null;
    }

    @Override
    public int getViewType(ChatSession data) {
        if (data == null) {
            return 0;
        }
        // The view type is the row layout the list shows the session with. A null session gives 0.
        return data.getListViewType();
    }

    @Override
    public void onUserOnlineChanged(ChatSession session, UserOnlineDBBean userOnlineDBBean) {

    }

    @Override
    public boolean isSticky(@NotNull ChatSession item) {
        return false;
    }

    @Override
    public void onItemLongClick(ChatSession session, View itemView, int section, int position) {
        showSessionMenu(session);
    }

    /**
     * The callback may be null, in which case tapping the button does nothing.
     */
    public ButtonItem buildDeleteButton(OkCallback callback) {
        return new ButtonItem(ResourceUtils.getString(R.string.button_delete), () -> {
            if (callback != null) {
                callback.onOk();
            }
        });
    }

    /**
     * The first matching branch decides the menu. Personal and channel sessions get delete, ignore
     * when unread, and stick-top for personal only. SingleSession gets delete. Stranger and
     * single-chat sessions get ignore when unread plus stick-top. Any other session gets ignore
     * only when it has unread messages; with none, no dialog opens.
     */
    private void showSessionMenu(ChatSession session) {
        List<ButtonItem> buttonItems = new ArrayList<>();
        ButtonItem delBtn = buildDeleteButton(() -> {
            // Unread is cleared before the session is deleted through the module.
            ignoreSessionUnread(session);
            KvoModuleManager.getModule(ImModule.class).deleteSession(session.getSessionId());
        });
        ButtonItem ignoreBtn = new ButtonItem(ResourceUtils.getString(R.string.tips_ignore), new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                ignoreSessionUnread(session);
            }
        });

        ButtonItem stickTopBtn = new ButtonItem(ResourceUtils.getString(session.isStickTop() ? R.string.btn_msg_cancel_stick_top : R.string.btn_msg_stick_top), () -> {
            // The report reads isStickTop after the toggle, so pinning reports "10" and unpinning
            // reports "9".
            session.setStickTop(!session.isStickTop());
            KvoModuleManager.getModule(ImModule.class).updateSession(session);
            ImReport.SessionClickReporter.reportAction(session, session.isStickTop() ? "10" : "9");
        });
        if (session instanceof PersonalChatSession || session instanceof ChannelChatSession) {
            buttonItems.add(delBtn);
            if (session.getUnreadCount() > 0) {
                buttonItems.add(ignoreBtn);
            }
            if (session instanceof PersonalChatSession) {
                buttonItems.add(stickTopBtn);
            }
        } else if (session instanceof SingleSession) {
            buttonItems.add(delBtn);
        } else if (session instanceof StrangerChatSession || session instanceof SingleChatSession) {
            if (session.getUnreadCount() > 0) {
                buttonItems.add(ignoreBtn);
            }
            buttonItems.add(stickTopBtn);
        } else if (session.getUnreadCount() > 0) {
            buttonItems.add(ignoreBtn);
        } else {
            return;
        }
        dialogLinkManager.showCommonPopupDialog(buttonItems, true, true);
    }


    /**
     * Does not change the count itself; it only broadcasts the session id under
     * IM_IGNORE_SINGLE_SESSION_UNREAD.
     */
    protected void ignoreSessionUnread(ChatSession session) {
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD,
                session.getSessionId()));
    }

    @Override
    public void onItemClick(ChatSession session, View itemView, int section, int position) {
        // 上报带未读红点的会话点击
        if (session != null && session.getUnreadCount() > 0) {
            String messageRedType;
            // 单聊
            if (session instanceof PersonalChatSession && !session.isStrangerChat()) {
                messageRedType = "1";
            } else if (session instanceof StrangerEntranceSession) {
                messageRedType = "2";
            } else if (session instanceof ChannelChatSession) {
                messageRedType = "3";
            } else if (session instanceof NewAddedRequestSession) {
                messageRedType = "4";
            } else if (session instanceof SingleSession) {
                messageRedType = "5";
            } else if (session instanceof GamePushChatSession) {
                messageRedType = "6";
                ImMessageDBBean messageDBBean = ((GamePushChatSession) session).getMessageBean();
                // A push message whose reserve5 parses as true reports "9" instead of "6".
                if (messageDBBean != null && StringUtils.safeParseBoolean(messageDBBean.getReserve5())) {
                    messageRedType = "9";
                }
            } else if (session instanceof GameChatSession) {
                messageRedType = "7";
                // Messages with fromType 2 report "8" instead of "7".
                if (((GameChatSession) session).getMessageBean().getFromType() == 2) {
                    messageRedType = "8";
                }
            } else {
                messageRedType = "99";
            }

            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023781").put("function_id", "message_pg_red_click").put("message_red_type", messageRedType));
        }

    }

    @Override
    public void onItemRemoved(ChatSession session) {
        if(session instanceof GamePublicSession){
            GamePublicSession publicSession = (GamePublicSession) session;
            GameOfficialReporter.GameOfficialActions.openUri(publicSession.getMessageBean().getReserve1());
        }else if(session instanceof OfficialAccountSession){
            OfficialAccountSession officialSession = (OfficialAccountSession) session;
            GameOfficialReporter.GameOfficialActions.openUri(officialSession.getMessageBean().getReserve5());
        }else{
            GameOfficialReporter.GameOfficialActions.openUri("");
        }
    }
}
