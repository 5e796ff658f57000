/*
 * Shows game public-account sessions in the IM session list, keeps them current as messages
 * arrive, and removes them on unsubscribe or when a sub-account goes offline. attach registers for
 * six notifications, loads the user's sub-accounts after 2000 ms, and subscribes to unsubscribe
 * events once IGameOfficialMsgService is available. notify sends incoming messages to
 * handleNewMessage, which filters them, remaps game sub-account fields with convertGameMessage,
 * and adds or updates a GamePublicSession through ChatSessionManager. Taps open a game or
 * official-account window, and long presses open a menu whose actions change ImModule and post
 * notifIdSeventh. Unread state for the entrance session is read from ImModule's module data.
 */
package com.yy.im.session.presenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.callback.ICommonCallback;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.SubAccountDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.dialog.frame.DialogId;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.IGameOfficialMsgService;
import com.yy.hiyo.game.service.callback.IGameOfficialUnsubscribeListener;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.mixmodule.base.MixBaseMsgDef;
import com.yy.im.GameOfficialReporter;
import com.yy.im.ImModuleData;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.model.ChatSession;
import com.yy.im.model.GamePublicEntranceSession;
import com.yy.im.model.GamePublicSession;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.oas.AosConfig;
import com.yy.im.report.ImReport;
import com.yy.im.session.SessionItem;
import com.yy.im.session.bean.OfficialAccountBean;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionBeanConverter;
import com.yy.im.session.bean.SessionConfig;
import com.yy.im.stat.GameEntranceReporter;

import java.util.ArrayList;
import java.util.List;

import net.ihago.base.api.subaccount.GetMySubAccountsResp;
import net.ihago.base.api.subaccount.SAInfoStatus;
import net.ihago.base.api.subaccount.SAType;
import net.ihago.base.api.subaccount.SubAccountInfo;

public class GamePublicSessionPresenter extends BaseSessionPresenter implements IGameOfficialUnsubscribeListener {

    /**
     * Fixed SessionConfig(0, 0), returned unchanged by getDisplayConfig.
     */
    private SessionConfig layoutConfig = new SessionConfig(0, 0);
    /**
     * Pairs ImMessageDBBean data with GamePublicSession items. getBeanInfo returns this same
     * instance on every call.
     */
    private SessionBean itemBinderInfo = new SessionBean(7, ImMessageDBBean.class,
            GamePublicSession.class);

    @Override
    public SessionConfig getDisplayConfig() {
        return layoutConfig;
    }

    /**
     * Returns 0 for every session, whatever it contains.
     */
    @Override
    public long getSessionId3(ChatSession chatSession) {
        return 0;
    }

    @Override
    public SessionBean getBeanInfo() {
        return itemBinderInfo;
    }

    @Override
    public void onItemClick(ChatSession session, View view, int widgetId, int position) {
        super.onItemClick(session, view, widgetId, position);
        // This unchecked cast requires every clicked session to be a GamePublicSession; any other
        // type throws ClassCastException.
        GamePublicSession session1 = (GamePublicSession) session;
        ImMessageDBBean bean = session1.getLastMessage();
        // A session without a last message does nothing, and no click is reported for it.
        if (bean == null) {
            return;
        }
        boolean isNewStyle = ChatSessionManager.isNewStyle() ;
        // The entrance is 2 in new style and 1 otherwise. Only the click report uses it.
        int entrance = isNewStyle ? 2 : 1;
        // Jump type 2 opens the official-account window with an AosConfig built from the message.
        // Any other jump type goes to the game main page through jumpToGameMain.
        if (bean.getJumpType() == 2) {
            Message message = Message.obtain();
            message.what = ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW;
            AosConfig config = AosConfig.fromGameMessage(bean);
            // When fromGameMessage returns null, the obtained Message is never sent and only an
            // error is logged. The click below is still reported.
            if (config != null) {
                message.obj = config;
                MsgDispatcher.getInstance().sendMessage(message);
            } else {
                MLog.error("GamePublicSessionPresenter", "config is null");
            }
        } else {
            jumpToGameMain(session1);
        }
        // The report runs after either branch, with reserve1 and reserve3 as they are stored on
        // the session's last message.
        GameEntranceReporter.Companion.reportClick(bean.getReserve1(), bean.getReserve3(), "1", isNewStyle, entrance, bean.getJumpType());
    }

    @Override
    public void onItemLongClick(ChatSession session, View view, int widgetId, int position) {
        showSessionMenu(session);
    }

    /**
     * Builds the long-press menu according to session type. A SingleChatSession2 gets delete, plus
     * ignore only when it has unread messages. A GamePublicSession gets join, delete, notify
     * toggle, feedback and unfollow, in that order. Any other session gets only ignore, and no
     * dialog appears when it has no unread messages.
     */
    private void showSessionMenu(ChatSession session) {
        List<ButtonItem> list = new ArrayList<>();
        // Delete removes the session from ImModule, posts notifIdSeventh so listeners refresh,
        // then clears game auto-download, reports the delete and removes official messages. The
        // last three each read the session's last message.
        ButtonItem delete = buildDeleteButton(() -> {
            ImReport.SessionClickReporter.reportClick(session, "1");
            KvoModuleManager.getModule(ImModule.class).deleteSession(session.getSessionId());
            NotificationCenter.getGlobalInstance().notify(com.yy.framework.core.Notification.obtain(
                    ImNotifyConst.ChatNotificationDef.notifIdSeventh));
            clearGameAutoDownload(session);
            clearUnreadMessages(session);
            removeOfficialMessage(session);
        });
        ButtonItem ignore = new ButtonItem(ResourceUtils.getString(R.string.button_ignore_unread), () -> {
            NotificationCenter.getGlobalInstance().notify(com.yy.framework.core.Notification.obtain(
                    ImNotifyConst.ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD, session.getSessionId()));
            ImReport.SessionClickReporter.reportClick(session, "2");
        });
        if (session instanceof SingleChatSession2) {
            list.add(delete);
            if (session.getUnreadCount() > 0) {
                list.add(ignore);
            }
        } else if (session instanceof GamePublicSession) {
            GamePublicSession session1 = (GamePublicSession) session;
            // Unlike onItemClick, this branch does not null-check getLastMessage(). Both ids are
            // captured once, when the menu is built.
            String gameId = session1.getLastMessage().getReserve1();
            String officialId = session1.getLastMessage().getReserve2();
            ButtonItem joinGame = new ButtonItem(ResourceUtils.getString(R.string.tips_short_join_game), () -> {
                ImReport.SessionClickReporter.reportClick(session, "3");
                jumpToGameMain((GamePublicSession) session);
                GameOfficialReporter.GameOfficialActions.reportJoinGame(gameId);
            });

            ButtonItem unFollow = new ButtonItem(ResourceUtils.getString(R.string.tips_short_unfollow), () -> {
                ImReport.SessionClickReporter.reportClick(session, "7");
                IGameOfficialMsgService service = ServiceManagerProxy.getServiceManager().getService(IGameOfficialMsgService.class);
                // Unsubscribes with a null callback. The local session is deleted immediately
                // afterwards, without waiting for the service's result.
                service.unSubscribe(officialId, gameId, null);
                KvoModuleManager.getModule(ImModule.class).deleteSession(session.getSessionId());
                NotificationCenter.getGlobalInstance().notify(com.yy.framework.core.Notification.obtain(
                        ImNotifyConst.ChatNotificationDef.notifIdSeventh));
                clearGameAutoDownload(session);
                // reserve3 is read again from the session at tap time, not captured when the menu
                // was built.
                GameEntranceReporter.Companion.reportUnfollow(gameId, session1.getLastMessage().getReserve3(), "1");
                GameOfficialReporter.GameOfficialActions.reportUnfollow(gameId);
                removeOfficialMessage(session);
            });

            ButtonItem quesFeedBack = new ButtonItem(ResourceUtils.getString(R.string.tips_short_qus_fb), () -> {
                ImReport.SessionClickReporter.reportClick(session, "6");
                MsgDispatcher.getInstance().sendMessage(MixBaseMsgDef.SHOW_WINDOW_FEEDBACK, 2, 11, null);
                GameOfficialReporter.GameOfficialActions.reportFeedback(gameId);
            });

            // The label is chosen from getUnreadType when the menu is built. With type 0 the label
            // is the close text and tapping sets 1, reported as "4". Any other value is set back
            // to 0 and reported as "5".
            ButtonItem msgNotify = new ButtonItem(getToggleText(session), () -> {
                if (session.getUnreadType() == 0) {
                    ImReport.SessionClickReporter.reportClick(session, "4");
                    session.setUnreadType(1);
                } else {
                    session.setUnreadType(0);
                    ImReport.SessionClickReporter.reportClick(session, "5");
                }
                // The new unread type is pushed through both ImModule update calls, then
                // notifIdSeventh is posted so the list redraws.
                KvoModuleManager.getModule(ImModule.class).updateSession(session.getSessionId());
                KvoModuleManager.getModule(ImModule.class).updateGamePublicSession(session);
                NotificationCenter.getGlobalInstance().notify(com.yy.framework.core.Notification.obtain(
                        ImNotifyConst.ChatNotificationDef.notifIdSeventh));
                GameOfficialReporter.GameOfficialActions.reportNotifySwitch(gameId);
            });

            list.add(joinGame);
            list.add(delete);
            list.add(msgNotify);
            list.add(quesFeedBack);
            list.add(unFollow);
        } else {
            if (session.getUnreadCount() <= 0) {
                return;
            }
            list.add(ignore);
        }
        // Reached on every path except the early return for a non-game, non-single session with no
        // unread messages.
        DialogHelper.showCommonPopupDialog(DialogId.GamePublicSessonButtonDialog, list, true, true);
    }

    /**
     * Despite the method name, this only reports a delete event with reserve1 as the game id. It
     * does not change any unread count.
     */
    private void clearUnreadMessages(ChatSession session) {
        if (session instanceof GamePublicSession) {
            GamePublicSession session1 = (GamePublicSession) session;
            GameOfficialReporter.GameOfficialActions.reportDelete(session1.getLastMessage().getReserve1());
        }
    }

    /**
     * Asks the dispatcher to drop official-account messages keyed by the last message's reserve2.
     * Sessions that are not GamePublicSession are ignored.
     */
    private void removeOfficialMessage(ChatSession session) {
        if (session instanceof GamePublicSession) {
            GamePublicSession session1 = (GamePublicSession) session;
            Message message = Message.obtain();
            message.what = ImBaseMsgDef.MSG_REMOVE_OFFICIAL_ACCOUNT_MSG;
            message.obj = session1.getLastMessage().getReserve2();
            MsgDispatcher.getInstance().sendMessage(message);
        }
    }

    @Override
    public void attach(com.yy.framework.core.Environment environment_, SessionItem.SessionItemCallback sessionItemCallback) {
        // The base attach runs first, so the superclass setup is in place before any notification
        // can arrive.
        super.attach(environment_, sessionItemCallback);

        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_CLEAR_GAME_PUBLIC_SUPER_UNREAD, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_GAME_PUBLIC_UNREAD_CHANGED, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_OFFICIAL_ACCOUNT_MESSAGE, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, this);

        // The first sub-account load is delayed 2000 ms on the main thread instead of running
        // during attach.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                loadMySubAccounts();
            }
        }, 2000);

        // The listener is added only when the service becomes available through observeService, so
        // onUnsubscribe cannot fire before then.
        ServiceManagerProxy.getServiceManager().observeService(IGameOfficialMsgService.class,
                service -> service.addUnSubscribeListener(GamePublicSessionPresenter.this));
    }

    @Override
    public void notify(com.yy.framework.core.Notification notification) {
        // Branches on the notification id. Each id is registered in attach.
        if (notification.id == ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE) {
            Object object = notification.extObj;
            if (object instanceof ImMessageDBBean) {
                handleNewMessage((ImMessageDBBean) object);
            } else if (object instanceof List) {
                // Unchecked cast: every element must be an ImMessageDBBean, or the loop throws
                // ClassCastException.
                List<ImMessageDBBean> list = (List<ImMessageDBBean>) object;
                if (!list.isEmpty()) {
                    for (ImMessageDBBean bean : list) {
                        handleNewMessage(bean);
                    }
                }
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_CLEAR_GAME_PUBLIC_SUPER_UNREAD) {
            // The super-unread flag is cleared only when the module data really is an
            // ImModuleData; otherwise the notification has no effect.
            KvoSource source = KvoModuleManager.getModuleData(ImModule.class);
            if (source instanceof ImModuleData) {
                ImModuleData data = (ImModuleData) source;
                data.mGamePublicSessionUnread.setSuperUnread(false);
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_GAME_PUBLIC_UNREAD_CHANGED) {
            // Copies the count from mGamePublicSessionUnread onto the "-6" entrance session.
            // updateSession still runs when the module data is not ImModuleData, keeping the old
            // count.
            ChatSession session = findSession("-6");
            if (session instanceof GamePublicEntranceSession) {
                KvoSource source = KvoModuleManager.getModuleData(ImModule.class);
                if (source instanceof ImModuleData) {
                    ImModuleData data = (ImModuleData) source;
                    session.setUnreadCount(data.mGamePublicSessionUnread.getCount());
                }
                ChatSessionManager.updateSession(session);
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_RECEIVE_OFFICIAL_ACCOUNT_MESSAGE) {
            // The cast is unchecked, so extObj must be an OfficialAccountBean. The converted bean
            // then passes through the same filter as single messages.
            OfficialAccountBean bean = (OfficialAccountBean) notification.extObj;
            handleNewMessage(SessionBeanConverter.toMessageBean(bean));
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD) {
            // 忽略未读 ,清掉upv
            ChatSession session = findSession("-6");
            // The unread count is zeroed on the "-6" session whatever session id the notification
            // carries. No ChatSessionManager update is made here.
            if (session != null) {
                session.setUnreadCount(0);
            }
        } else if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            // Sub-accounts are reloaded only for a logged-in uid greater than 0, with the same
            // 2000 ms delay as attach.
            if (AccountUtil.getUid() > 0) {
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMySubAccounts();
                    }
                }, 2000);
            }
        }
    }

    private void handleNewMessage(ImMessageDBBean bean) {
        // Continues only for type 37 messages or type 45 game sub-account messages; see
        // isDisplayableMessage.
        if (isDisplayableMessage(bean)) {
            return;
        }

        // The bean is remapped, then copied, so the session never holds the caller's instance.
        bean = ImMessageDBBean.copy(convertGameMessage(bean));

        // session id为空处理
        if (TextUtils.isEmpty(bean.getSessionId())) {
            return;
        }

        boolean isNewStyle = ChatSessionManager.isNewStyle();
        String officialId = bean.getReserve2();
        String gameId = bean.getReserve1();
        // A show event is reported for every accepted message before any session is touched.
        GameEntranceReporter.Companion.reportShow(gameId, bean.getReserve3(), "1", isNewStyle, 0);

        // Any session keyed by the session id plus reserve1 is removed first. The session keyed by
        // the session id plus reserve2 is then updated or created. When reserve1 equals reserve2,
        // the session just removed is not found, so a new one is built.
        ChatSession session = findSession(Utils.appendGameSessionId(bean.getSessionId(), gameId));
        if (session != null) {
            ChatSessionManager.removeSession(session,true);
        }
        session = findSession(Utils.appendGameSessionId(bean.getSessionId(), officialId));

        //本地消息不创建session
        boolean isSeft = bean.isSendByMe();
        // A self-sent message never creates a session, but it does refresh an existing one's last
        // message.
        if (session == null) {
            if (!isSeft) {
                session = new GamePublicSession(bean);
                ChatSessionManager.addOrUpdateSession(session);
            }
        } else {
            session.setLastMessage(bean);
            ChatSessionManager.addOrUpdateSession(session);
        }
        // Called for every accepted message. session is null when a self-sent message found no
        // existing session.
        ImReport.SessionClickReporter.reportNewMessage(session);
    }

    /**
     * Returns false only for type 37, or type 45 whose reserveInt1 equals SAType.GAME. Every other
     * message, and any non-ImMessageDBBean including null, returns true, which makes
     * handleNewMessage stop. Example: type 45 with a non-game reserveInt1 returns true and is
     * dropped.
     */
    private boolean isDisplayableMessage(Object bean) {
        if (bean instanceof ImMessageDBBean) {
            ImMessageDBBean bean1 = (ImMessageDBBean) bean;
            return bean1.getMsgType() != 37 &&
                    (bean1.getMsgType() != 45 ||
                            bean1.getReserveInt1() != SAType.GAME.getValue());
        }
        return true;
    }

    private ImMessageDBBean convertGameMessage(ImMessageDBBean bean) {
        // Only type 45 game sub-account messages are remapped. Other beans, and null, are returned
        // as they are.
        if (bean != null && bean.getMsgType() == 45
                && bean.getReserveInt1() == SAType.GAME.getValue()) {
            // All source fields are read before any write, and the writes go to a copy. The input
            // bean is left unchanged.
            String officialId = bean.getReserve5();
            String gameId = bean.getReserve1();
            String tag = bean.getExtra();
            String msg = bean.getReserve4();
            String url = bean.getReserve3();
            ImMessageDBBean coverMessage = ImMessageDBBean.copy(bean);
            // The new layout is: reserve1 takes the old reserve5, reserve2 takes the old reserve1,
            // reserve3 takes extra, content takes the old reserve4, and reserve4 takes the old
            // reserve3.
            coverMessage.setReserve1(officialId);
            coverMessage.setReserve2(gameId);
            coverMessage.setReserve3(tag);
            coverMessage.setContent(msg);
            coverMessage.setReserve4(url);
            return coverMessage;
        }
        return bean;
    }

    private void jumpToGameMain(GamePublicSession session) {
        String gameId = session.getLastMessage().getReserve1();
        String tag = session.getLastMessage().getTag();
        // Nothing happens without a reserve1 game id or a GameInfo known to the service.
        if (StringUtils.isEmpty(gameId)) {
            return;
        }

        IGameInfoService gameInfoService =
                (IGameInfoService) ServiceManagerProxy.getServiceManager().getService(IGameInfoService.class);

        GameInfo gameInfo = gameInfoService.getGameInfoByGid(gameId);
        if (gameInfo == null) {
            return;
        }

        // While the game is downloading, a tap pauses the download and returns without jumping to
        // the game page.
        if (gameInfo.downloadInfo.isDownloading()) {
            gameInfo.downloadInfo.pause();
            return;
        }

        Message message = Message.obtain();
        message.what = BaseMsgDef.MSG_GAME_JUMP_MAIN_PAGE;
        Bundle bundle = new Bundle();
        // The tag is added as "extend" only when it is non-empty. jumpHome and gameSource are
        // always set, and the game id travels in obj.
        if (!TextUtils.isEmpty(tag)) {
            bundle.putString("extend", tag);
        }
        bundle.putBoolean("jumpHome", false);
        bundle.putString("gameSource", "ludo");
        message.setData(bundle);
        message.obj = gameId;
        MsgDispatcher.getInstance().sendMessage(message);
    }

    private String getToggleText(ChatSession session) {
        // Type 0 gives the close label and any other value gives the open label, matching the
        // toggle action in showSessionMenu.
        boolean isUnread = session.getUnreadType() == 0 ? true : false;

        if (isUnread) {
            return ResourceUtils.getString(R.string.tips_short_close_msg_notify);
        } else {
            return ResourceUtils.getString(R.string.tips_short_open_msg_notify);
        }
    }

    /**
     * Shared by delete, unfollow and onUnsubscribe. It acts only for GamePublicSession instances
     * with a non-empty reserve1.
     */
    private void clearGameAutoDownload(ChatSession session) {
        if (!(session instanceof GamePublicSession)) {
            return;
        }
        GamePublicSession oSession = (GamePublicSession) session;
        String gameId = oSession.getLastMessage().getReserve1();
        if (StringUtils.isEmpty(gameId)) {
            return;
        }

        IGameInfoService gameInfoService =
                (IGameInfoService) ServiceManagerProxy.getServiceManager().getService(IGameInfoService.class);

        // gameInfo can be null when the id is unknown, and it is still sent as the message
        // payload.
        GameInfo gameInfo = gameInfoService.getGameInfoByGid(gameId);
        // 删除的时候清除自动下载
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.MSG_CLEAR_AUTO_DOWNLOAD_GAMEID, gameInfo);

    }

    private void loadMySubAccounts() {
        IGameOfficialMsgService service = (IGameOfficialMsgService) ServiceManagerProxy.getServiceManager()
                .getService(IGameOfficialMsgService.class);
        // On success, offline sub-accounts lose their sessions. Failures are ignored; the only
        // reload is the one after a login change.
        service.getMySubAccounts(new ICommonCallback<GetMySubAccountsResp>() {
            @Override
            public void onSuccess(GetMySubAccountsResp data, Object... params) {
                deleteUnsubscribedSessions(data.infos);
            }

            @Override
            public void onFail(int code, String reason, Object... params) {
            }
        });
    }

    private void deleteUnsubscribedSessions(List<SubAccountInfo> subAccountInfos) {
        // A null or empty list returns before the save below, so nothing is deleted and stored
        // sub-accounts are not replaced.
        if (FP.empty(subAccountInfos)) {
            return;
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("GamePublicSessionPresenter", "deleteUnsubscribeSession size=%s", subAccountInfos.size());
        }

        for (SubAccountInfo info : subAccountInfos) {
            // Only OFFLINE accounts trigger deletion, but the whole list, offline ones included,
            // is saved afterwards.
            if (info.status.intValue() == SAInfoStatus.OFFLINE.getValue()) {
                deleteSubAccountSessions(info);
            }
        }

        ChatSessionManager.saveSubAccounts(SubAccountDBBean.from(subAccountInfos));
    }

    private void deleteSubAccountSessions(SubAccountInfo info) {
        String sessionId = "";
        String officialSessionId = "";
        // A GAME sub-account clears both the owner's game public session and its official-account
        // session. Other types clear only the official session; officialSessionId stays empty and
        // is skipped.
        if (info.sub_account_type.intValue() == SAType.GAME.getValue()) {
            sessionId = Utils.getMyGamePublicSessionId(info.owner_id);
            officialSessionId = Utils.getOfficialAccountSessionId(info.sub_account_id);
        } else {
            sessionId = Utils.getOfficialAccountSessionId(info.sub_account_id);
        }

        deleteSessionById(sessionId);
        deleteSessionById(officialSessionId);
    }

    private void deleteSessionById(String sessionId) {
        // Empty ids and sessions not found are no-ops, so deleting twice is harmless.
        if (!StringUtils.isEmpty(sessionId)) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("GamePublicSessionPresenter", "deleteChatSession sessionId=%s", sessionId);
            }

            ChatSession chatSession = findSession(sessionId);
            if (chatSession != null) {
                ChatSessionManager.removeSession(chatSession, true);
            }
        }
    }

    @Override
    public void onUnsubscribe(String officialId, String gameId) {
        // Each non-empty id is handled on its own. The game id maps through
        // getMyGamePublicSessionId and the official id through getOfficialAccountSessionId.
        if (!StringUtils.isEmpty(gameId)) {
            String sessionId = Utils.getMyGamePublicSessionId(gameId);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("GamePublicSessionPresenter", "onUnsubscribe gameId=%s, sessionId=%s", gameId, sessionId);
            }

            ChatSession chatSession = findSession(sessionId);
            if (chatSession != null) {
                // The session is removed from the list first. The cleanup calls after it act only
                // when the removed session is a GamePublicSession.
                ChatSessionManager.removeSession(chatSession, true);
                clearGameAutoDownload(chatSession);
                removeOfficialMessage(chatSession);
            }
        }

        if (!StringUtils.isEmpty(officialId)) {
            String officialSessionId = Utils.getOfficialAccountSessionId(officialId);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("GamePublicSessionPresenter", "onUnsubscribe sessionId=%s", officialSessionId);
            }

            ChatSession chatSession = findSession(officialSessionId);
            if (chatSession != null) {
                ChatSessionManager.removeSession(chatSession, true);
                clearGameAutoDownload(chatSession);
                removeOfficialMessage(chatSession);
            }
        }
    }
}
