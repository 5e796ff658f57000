/*
 * Keeps the one-to-one chat entries of a session list in step with global notifications. attach
 * registers this presenter for receive, game-invite, like, unread-ignore, chat-page enter and
 * exit, and revoke notifications, and notify dispatches each by id. Received messages go through
 * onReceiveMessage, which filters them, fills in missing game names, then finds or builds the
 * matching ChatSession and tells the attached SessionItemCallback to add, remove or dismiss it.
 * Revokes rewrite the summary of a session whose last message matches the revoked one. Click,
 * stickiness, removability and online-status hooks override the base presenter for these sessions.
 */
package com.yy.im.session.presenter;

import android.text.TextUtils;
import android.view.View;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.Environment;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.channel.base.R;
import com.yy.hiyo.game.base.GameNotificationDef;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.im.ImNotifyConst;
import com.yy.im.model.ChatSession;
import com.yy.im.model.SingleChatSession;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.model.StrangerChatSession;
import com.yy.im.report.ImReport;
import com.yy.im.session.SessionItem;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionConfig;
import com.yy.im.viewmodel.ChatSessionViewModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SingleChatSessionPresenter extends BaseSessionPresenter implements INotify {

    /**
     * Returned as is by getDisplayConfig.
     */
    private SessionConfig listConfig = new SessionConfig(0, 0);
    /**
     * Binds ImMessageDBBean data to SingleChatSession2 items; returned as is by getBeanInfo.
     */
    private SessionBean messageBinding = new SessionBean(0, ImMessageDBBean.class, SingleChatSession2.class);

    @NotNull
    @Override
    public SessionConfig getDisplayConfig() {
        return listConfig;
    }

    /**
     * Only a SingleChatSession2 carries a target uid; any other session type yields 0.
     */
    @Override
    public long getSessionId3(ChatSession chatSession) {
        if (chatSession instanceof SingleChatSession2) {
            SingleChatSession2 session2 = (SingleChatSession2) chatSession;
            return session2.getTargetUid();
        }
        return 0;
    }

    /**
     * Each id registered here has a branch in notify, so an id left out of this list never reaches
     * this presenter.
     */
    @Override
    public void attach(Environment env, SessionItem.SessionItemCallback listener) {
        super.attach(env, listener);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, this);
        NotificationCenter.getGlobalInstance().register(GameNotificationDef.GAME_ACCEPT_INVITE, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_ENTER_CHAT_PAGE, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_EXIT_CHAT_PAGE, this);
        NotificationCenter.getGlobalInstance().register(GameNotificationDef.GAME_RESULT_LIKE, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_LIKE_PROFILE, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_REVOKE_MESSAGE, this);
    }

    @Override
    public void notify(Notification notification) {
        //接受到了消息
        if (notification.id == ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE) {
            // The receive payload may be one message or a list of them; each list element takes
            // the same path, and any other payload type is ignored.
            Object object = notification.extObj;
            if (object instanceof ImMessageDBBean) {
                onReceiveMessage((ImMessageDBBean) notification.extObj);
                return;
            }
            if (object instanceof List) {
                @SuppressWarnings("unchecked")
                List<ImMessageDBBean> list = (List<ImMessageDBBean>) object;
                if (!list.isEmpty()) {
                    for (ImMessageDBBean message : list) {
                        onReceiveMessage(message);
                    }
                }
            }
        } else if (notification.id == GameNotificationDef.GAME_ACCEPT_INVITE) {
            // extObj is the invited user's uid, and the session id is derived from both uids
            // through Utils.getSessionId. Only an existing stranger session is unchecked and
            // re-added; no session is created here.
            long toUserId = (long) notification.extObj;
            long fromUserId = AccountUtil.getUid();
            ChatSession session = findSession(Utils.getSessionId(fromUserId, toUserId));
            if (listener != null) {
                if (session != null && session.isStrangerChat()) {
                    listener.setSessionChecked(session, false);
                    listener.addSession(session);
                }
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD) {
            // The string payload is a session id, which is dropped from this list.
            if (notification.extObj instanceof String) {
                if (listener != null) {
                    listener.removeSessionById((String) notification.extObj);
                }
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_ENTER_CHAT_PAGE) {
            // The entered chat's Long is stored in the shared static
            // ChatSessionViewModel.nextPromptTime, and is also combined with the current uid to
            // build the id of the session removed here. IM_EXIT_CHAT_PAGE resets the static to 0.
            if (notification.extObj instanceof Long) {
                if (listener != null) {
                    ChatSessionViewModel.nextPromptTime = (Long) notification.extObj;
                    listener.removeSessionById(Utils.getSessionId(ChatSessionViewModel.nextPromptTime, AccountUtil.getUid()));
                }
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_EXIT_CHAT_PAGE) {
            ChatSessionViewModel.nextPromptTime = 0L;
        } else if (notification.id == GameNotificationDef.GAME_RESULT_LIKE
                || notification.id == ImNotifyConst.ChatNotificationDef.IM_LIKE_PROFILE) {
            // Both like notifications are handled like the game-invite branch: an existing
            // stranger session with the liked uid is unchecked and re-added.
            if (notification.extObj instanceof Long) {
                if (listener != null) {
                    long likedUid = (long) notification.extObj;
                    long fromUserId = AccountUtil.getUid();
                    ChatSession session = findSession(Utils.getSessionId(fromUserId, likedUid));
                    if (session != null && session.isStrangerChat()) {
                        listener.setSessionChecked(session, false);
                        listener.addSession(session);
                    }
                }
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_REVOKE_MESSAGE) {
            // Only revocations whose message type is 62 reach onRevokeMessage; every other type is
            // ignored.
            if (notification.extObj instanceof ImMessageDBBean) {
                ImMessageDBBean message = (ImMessageDBBean) notification.extObj;
                if (message.getMsgType() == 62) {
                    onRevokeMessage(message);
                }
            }
        }
    }

    /**
     * Returns early for skipped types, for an empty session id, and for a game message whose name
     * can't be filled in. Sessions are built from, and updated with, the result of
     * ImMessageDBBean.copy, while the strategy fields further down are read from the original
     * message.
     */
    private void onReceiveMessage(@NotNull ImMessageDBBean message) {
        if (shouldSkipMessage(message))
            return;
        MLog.debug("SingleChatSessionPresenter", "onReceiveImMessage message uid: %d toUserId: %d, content: %s", message.getUid(), message.getToUserId(), message.getContent());
        ImMessageDBBean copyMessage = ImMessageDBBean.copy(message);
        ChatSession target;
        if (TextUtils.isEmpty(copyMessage.getSessionId())) {
            return;
        }
        // For content type 6 carrying a GameMessageModel, an empty game name is looked up by game
        // id. If no name is found, the whole message is dropped, so no session is created or
        // updated for it.
        if (copyMessage.getContentType() == 6 && copyMessage.getExtObj() instanceof GameMessageModel) {
            GameMessageModel gameMessageModel = (GameMessageModel) message.getExtObj();
            //游戏名为空时根据gid补全，取不到则丢弃该消息
            if (TextUtils.isEmpty(gameMessageModel.getGameName())) {
                IGameInfoService service = (IGameInfoService) ServiceManagerProxy.getServiceManager().getService(IGameInfoService.class);
                GameInfo gameInfo = service.getGameInfoByGid(gameMessageModel.getGameId());
                if (gameInfo != null && !TextUtils.isEmpty(gameInfo.getGname())) {
                    gameMessageModel.setGameName(gameInfo.getGname());
                    message.setExtObj(gameMessageModel);
                } else {
                    return;
                }
            }
        }
        ChatSession session = findSession(copyMessage.getSessionId());
        boolean sendByMe = copyMessage.isSendByMe();
        if (session == null) {
            long targetUid = sendByMe ? copyMessage.getToUserId() : copyMessage.getUid();
            if (targetUid == 10L) {
                target = new SingleChatSession(copyMessage);
                listener.addSession(target);
            } else if (targetUid == 13L) {
                target = new StrangerChatSession(copyMessage);
                listener.addSession(target);
            } else {
                SingleChatSession2 singleChatSession2 = new SingleChatSession2(copyMessage);
                target = singleChatSession2;
                if (sendByMe || showSessionMenu(singleChatSession2)) {//需验证关系
                    listener.addSession(target);
                } else {
                    listener.removeSession(target);
                }
            }
        } else {
            target = session;
            target.setLastMessage(copyMessage);
            if (target.isStrangerChat()) {
                if (sendByMe) {
                    listener.setSessionChecked(target, false);
                    listener.addSession(target);
                    listener.addSession(findSession("-3"));
                } else {
                    listener.removeSession(target);
                }
            } else {
                listener.addSession(target);
            }
        }

        // A SingleChatSession2 is bound to the callback's data source and passed to
        // dismissSession, and it takes its strategy types from the incoming message, before every
        // target is reported.
        if (target instanceof SingleChatSession2 && listener != null) {
            ((SingleChatSession2) target).bindListener(listener.getSessionDataSource());
            listener.dismissSession(target);
            ((SingleChatSession2) target).setStrategyType(message.getStrategyType());
            ((SingleChatSession2) target).setNewGuideStrategyType(message.getNewGuideStrategyType());
        }
        ImReport.SessionClickReporter.report(target);
    }

    /**
     * True only when the relation read through getRelationLocal for the session's uid is a follow.
     */
    private boolean showSessionMenu(ChatSession chatSession) {
        return ((IRelationService) ServiceManagerProxy.getServiceManager().getService(IRelationService.class)).getRelationLocal(chatSession.getUid()).isFollow();
    }

    private void onRevokeMessage(@NotNull ImMessageDBBean message) {
        ChatSession session = findSession(message.getSessionId());
        if (session != null) {
            ImMessageDBBean lastMessage = (ImMessageDBBean) session.getLastMessage();
            boolean isTheSame;
            if (lastMessage.isSendByMe()) {
                isTheSame = lastMessage.getClientSendTime() == message.getClientSendTime();
            } else {
                isTheSame = lastMessage.getSendTime() == message.getSendTime();
            }
            if (isTheSame) {
                if (lastMessage.isSendByMe()) {
                    lastMessage.setContent(ResourceUtils.getString(R.string.im_revoked_msg_by_me));
                } else {
                    IUserInfoService userInfoService = (IUserInfoService) ServiceManagerProxy.getService(IUserInfoService.class);
                    UserInfoBean fromUser = null;
                    if (userInfoService != null) {
                        fromUser = userInfoService.getUserInfo(lastMessage.getUid(), null);
                    }
                    String fromUserName = fromUser != null ? fromUser.getNick() : "";
                    lastMessage.setContent(StringUtils.format(ResourceUtils.getString(R.string.im_revoked_msg_by_other), fromUserName));
                }
                session.setSummary(lastMessage.getContent());
                if (listener != null) {
                    listener.addSession(session);
                }
            }
        }

    }

    private boolean shouldSkipMessage(Object object) {
        if (object == null)
            return true;
        if (object instanceof ImMessageDBBean) {
            ImMessageDBBean message = (ImMessageDBBean) object;
            boolean isSender = message.isSendByMe();

            if (message.getMsgType() == 5 && isSender) {
                return true;
            } else if (message.getMsgType() == 37
                    || message.getMsgType() == 42
                    || message.getMsgType() == 45
                    || message.getMsgType() == 47
                    || message.getMsgType() == 48) {
                return true;
            }
        }
        return false;
    }

    /**
     * After the base handling, the online info is stored on the session and notifyChange is called
     * on it.
     */
    @Override
    public void onUserOnlineChanged(ChatSession session, UserOnlineDBBean onlineDBBean) {
        super.onUserOnlineChanged(session, onlineDBBean);
        session.setOnlineInfo(onlineDBBean);
        session.notifyChange();
    }

    /**
     * A session whose sessionFrom is "1" is always sticky; StrangerSessionPresenter sets that
     * value on the sessions it creates from game matches.
     */
    @Override
    public boolean isSticky(ChatSession chatSession) {
        if (chatSession != null && "1".equals(chatSession.getSessionFrom())) {
            return true;
        }
        return super.isSticky(chatSession);
    }

    @Override
    public SessionBean getBeanInfo() {
        return messageBinding;
    }

    /**
     * A uid of 0 or below deletes the session through ImModule instead of opening it. Otherwise
     * the chat page opens with source 4, but only when ImService is available.
     */
    @Override
    public void onItemClick(ChatSession item, View itemView, int position, int sessionType) {
        super.onItemClick(item, itemView, position, sessionType);
        long targetUid = item.getUid();
        if (targetUid <= 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("SingleChatSessionPresenter", "handleClickItem uid is <=0 chat:%s", item);
            }
            ((ImModule) KvoModuleManager.getModule(ImModule.class)).deleteSession(item.getSessionId());
        } else {
            ImPageSourceData imPageSourceData = new ImPageSourceData(targetUid, 4);
            if (ServiceManagerProxy.getService(ImService.class) != null) {
                ((ImService) ServiceManagerProxy.getService(ImService.class)).openImPage(imPageSourceData);
            }
        }
    }


    /**
     * Only a SingleChatSession2 whose target uid is in the blacklist is removable; every other
     * session type returns false.
     */
    @Override
    public boolean isRemovable(ChatSession chatSession) {
        if (chatSession instanceof SingleChatSession2) {
            long uid = ((SingleChatSession2) chatSession).getTargetUid();
            IBlacklistService blacklistService = (IBlacklistService) ServiceManagerProxy.getServiceManager().getService(IBlacklistService.class);
            return blacklistService.isInBlacklist(uid).getInBlacklist();
        }
        return false;
    }
}
