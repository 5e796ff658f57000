/*
 * Maintains the stranger entrance entry of the session list and reacts to finished game matches.
 * attach registers for two stranger-unread notifications and hooks matchLifecycle into
 * IGameCenterService. A successful match flows into onGameMatched, which stores the opponent's
 * info, builds a local incoming message with buildMatchMessage, and updates or creates a
 * stranger-side session. notify either clears the super-unread flag in ImModuleData or copies its
 * stranger unread count onto the session with id "-3" and re-adds it.
 */
package com.yy.im.session.presenter;

import android.view.View;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.service.IServiceManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.logger.MLog;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.game.base.GameModel;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.IGameCenterService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.bean.GameMatchContext;
import com.yy.hiyo.game.service.protocol.IMatchGameLifecycle;
import com.yy.hiyo.im.Utils;
import com.yy.im.ImModuleData;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.model.ChatSession;
import com.yy.im.model.SessionListHolder;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.model.StrangerEntranceSession;
import com.yy.im.report.ImReport;
import com.yy.im.session.SessionItem;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

public class StrangerSessionPresenter extends BaseSessionPresenter {

    private SessionConfig listConfig = new SessionConfig(1, 0);
    /**
     * Binds SessionListHolder data to StrangerEntranceSession items.
     */
    private SessionBean messageBinding = new SessionBean(4, SessionListHolder.class, StrangerEntranceSession.class);

    /**
     * Only onMatchFinish acts; the prepare and start callbacks do nothing.
     */
    private IMatchGameLifecycle matchLifecycle = new IMatchGameLifecycle() {
        @Override
        public void prepareGameMatch(GameInfo info, @Nonnull GameMatchContext context) {

        }

        @Override
        public void onGameMatchStart(GameInfo info, @Nonnull GameMatchContext context) {

        }

        @Override
        public void onMatchFinish(GameInfo game, @Nonnull GameMatchContext context, int result) {
            // Only result 0 with a game mode other than 7 goes on, as the GameModel built by
            // context.update2GameModel.
            if (result == 0) {
                if (game.getGameMode() == 7) {
                    return;
                }
                onGameMatched(context.update2GameModel(game));
            }
        }
    };

    /**
     * Only a SingleChatSession2 carries a target uid; any other session type yields 0.
     */
    @Override
    public long getSessionId3(@NotNull ChatSession chatSession) {
        if (chatSession instanceof SingleChatSession2) {
            SingleChatSession2 session2 = (SingleChatSession2) chatSession;
            return session2.getTargetUid();
        }
        return 0;
    }

    @Override
    public SessionBean getBeanInfo() {
        return messageBinding;
    }

    @Override
    public void onItemClick(ChatSession item, View itemView, int position, int sessionType) {
        super.onItemClick(item, itemView, position, sessionType);
    }

    /**
     * Ignoring unread for a session removes it from this list by id.
     */
    @Override
    protected void ignoreSessionUnread(ChatSession session) {
        listener.removeSessionById(session.getSessionId());
    }

    @Override
    public void attach(Environment env, SessionItem.SessionItemCallback listener) {
        super.attach(env, listener);
        // Each attach also registers matchLifecycle with the game center service.
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_CLEAR_STRANGER_SUPER_UNREAD, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_UPDATE_STRANGER_UNREAD, this);
        IGameCenterService gameCenterService = (IGameCenterService) ServiceManagerProxy.getServiceManager().getService(IGameCenterService.class);
        gameCenterService.registerGameMatchEvent(matchLifecycle);
    }

    @Override
    public void notify(Notification notification) {
        if (notification.id == ImNotifyConst.ChatNotificationDef.IM_CLEAR_STRANGER_SUPER_UNREAD) {
            KvoSource moduleData = KvoModuleManager.getModuleData(ImModule.class);
            if (moduleData instanceof ImModuleData) {
                ((ImModuleData) moduleData).mStrangerSessionUnread.setSuperUnread(false);
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_UPDATE_STRANGER_UNREAD){
            // The count is copied only when the module data is an ImModuleData, but the "-3"
            // session is re-added either way.
            ChatSession chatSession = findSession("-3");
            if (chatSession instanceof StrangerEntranceSession) {
                KvoSource moduleData = KvoModuleManager.getModuleData(ImModule.class);
                if (moduleData instanceof ImModuleData) {
                    int unreadCount = ((ImModuleData) moduleData).mStrangerSessionUnread.getCount();
                    chatSession.setUnreadCount(unreadCount);
                }
                listener.addSession(chatSession);
            }
        }
    }

    /**
     * Returns, logging the values, when the model or the opponent's info is null; info is assigned
     * inside the condition. An existing stranger session takes the match message as its last
     * message and is passed to removeSession, while any other existing session is only reported.
     * With no session, a SingleChatSession2 is built with sessionFrom "1", passed to removeSession
     * and bound to the data source.
     */
    private void onGameMatched(GameModel gameModel) {
        UserInfoBean info = null;
        if (gameModel == null || (info = gameModel.getOtherInfo()) == null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("StrangerSessionPresenter", "handleGameEvent model\uff1a" + gameModel + "info\uff1a " + info);
            }
            return;
        }
        ((UserInfoModule) KvoModuleManager.getModule(UserInfoModule.class)).updateUserInfoIfNotExist(gameModel.getOtherInfo());
        long targetUid = info.getUid();
        ChatSession session = findSession(Utils.getSessionId(AccountUtil.getUid(), targetUid));
        ChatSession target = session;
        if (session != null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("StrangerSessionPresenter", "recent match block, uid:" + targetUid + " in your chat session list");
            }
            if (session.isStrangerChat()) {
                ImMessageDBBean message = buildMatchMessage(gameModel);
                session.setLastMessage(message);
                listener.removeSession(session);
            }
        } else {
            target = new SingleChatSession2(buildMatchMessage(gameModel));
            target.setSessionFrom("1");
            listener.removeSession(target);
            ((SingleChatSession2) target).bindListener(listener.getSessionDataSource());
        }
        ImReport.SessionClickReporter.report(target);
    }

    /**
     * Builds the message as sent by the opponent to me, with both send times set to the same
     * current time. Content is set only when the game info service and the game's info are both
     * available, by formatting the short summary string with the game name in a US locale;
     * otherwise it is left unset. extObj is set to true.
     */
    private ImMessageDBBean buildMatchMessage(GameModel gameModel) {
        ImMessageDBBean message = new ImMessageDBBean();
        long targetUid = gameModel.getOtherInfo().getUid();
        message.setSessionId(Utils.getSessionId(AccountUtil.getUid(), targetUid));
        message.setUid(targetUid);
        message.setToUserId(AccountUtil.getUid());
        message.setSendByMe(false);
        long time = System.currentTimeMillis();
        message.setSendTime(time);
        message.setClientSendTime(time);
        message.setContentType(0);
        message.setToUserName(gameModel.getOtherInfo().getNick());
        IServiceManager serviceManager = ServiceManagerProxy.getServiceManager();
        GameInfo gameInfo = null;
        if (serviceManager != null && serviceManager.getService(IGameInfoService.class) != null) {
            IGameInfoService gameInfoService = (IGameInfoService) serviceManager.getService(IGameInfoService.class);
            gameInfo = gameInfoService.getGameInfoByGid(gameModel.getGameInfo().getGid());
            if (gameInfo != null) {
                String gameName = gameInfo.getGname();
                String summaryStr = ResourceUtils.getString(R.string.short_summary_just_play_game);
                message.setContent(StringUtils.formatWitUSLocal(summaryStr, gameName));
            }
        }
        message.setExtObj(true);
        return message;
    }

    @Override
    public SessionConfig getDisplayConfig() {
        return listConfig;
    }

}
