/*
 * Presenter for official-account session rows. On attach it registers for five global
 * notifications and fills subAccountCache from the global database box on a background task.
 * Received messages of type 45 with an Activity or GAME_ALL sub-type are copied. Each copy gets
 * the sub-account's name and icon, looked up first in the cache, then in the current user's box,
 * then from the game official message service. The copy then becomes a new or refreshed
 * OfficialAccountSession row. Clicks send the last message's jump URL either to an
 * official-account window or to the URI service. Long clicks build a popup menu whose actions
 * delete, mute, pin, unfollow or report a session.
 */
package com.yy.im.session.presenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.callback.ICommonCallback;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.data.SubAccountDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.ui.dialog.frame.DialogId;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.hiyo.game.service.IGameOfficialMsgService;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.mixmodule.base.MixBaseMsgDef;
import com.yy.im.GameOfficialReporter;
import com.yy.im.ImModuleData;
import com.yy.im.R;
import com.yy.im.statistics.entrance.GameEntranceReporter;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.model.ChatSession;
import com.yy.im.model.OfficialAccountSession;
import com.yy.im.model.OfficialAccountSession2;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.oas.AosConfig;
import com.yy.im.report.ImReport;
import com.yy.im.session.SessionItem;
import com.yy.im.session.bean.OfficialAccountBean;
import com.yy.im.session.bean.SessionBean;
import com.yy.im.session.bean.SessionBeanConverter;
import com.yy.im.session.bean.SessionConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.ihago.base.api.subaccount.SAType;

public class OfficialAccountSessionPresenter extends BaseSessionPresenter {
    private SessionConfig sessionConfig;
    private SessionBean typeInfo;
    // key:subAccountid
    private Map<String, SubAccountDBBean> subAccountCache;

    public OfficialAccountSessionPresenter() {
        sessionConfig = new SessionConfig(0, 0);
        // Pairs the value 13 with ImMessageDBBean and OfficialAccountSession. getBeanInfo returns
        // this same instance.
        typeInfo = new SessionBean(13, ImMessageDBBean.class, OfficialAccountSession.class);
        // A concurrent map, because the cache is filled from an executor task in
        // loadSubAccountCache while message and menu handlers read it.
        subAccountCache = new ConcurrentHashMap<>();
    }

    @Override
    public SessionConfig getDisplayConfig() {
        return sessionConfig;
    }

    @Override
    public long getSessionId3(ChatSession session) {
        return 0;
    }

    @Override
    public SessionBean getBeanInfo() {
        return typeInfo;
    }

    @Override
    public void attach(Environment environment, SessionItem.SessionItemCallback callback) {
        super.attach(environment, callback);
        // Each registration routes that notification id to notify below.
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdThirtyFirst, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdThirtySecond, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.notifIdThirtyFourth, this);
        NotificationCenter.getGlobalInstance().register(ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD, this);
        // The cache loads asynchronously, so a message that arrives before the load finishes
        // misses the cache and falls through to the database and network lookups.
        loadSubAccountCache();
    }

    @Override
    public void notify(Notification notification) {
        // A receive notification may carry a single bean or a list of beans. Any other payload is
        // ignored.
        if (notification.id == ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE) {
            if (notification.extObj instanceof ImMessageDBBean) {
                onReceiveMessage((ImMessageDBBean) notification.extObj);
            } else if (notification.extObj instanceof List) {
                List m = (List) notification.extObj;
                if (!m.isEmpty()) {
                    // Every list element must be an ImMessageDBBean, or the cast in this loop
                    // fails.
                    for (ImMessageDBBean bean : (List<ImMessageDBBean>) m) {
                        onReceiveMessage(bean);
                    }
                }
            }
        } else if (notification.id == ChatNotificationDef.notifIdThirtyFirst) {
            // Clears the super-unread flag on ImModule's official-account unread holder, but only
            // when the module data is an ImModuleData.
            KvoSource source = KvoModuleManager.getModuleData(ImModule.class);
            if (source instanceof ImModuleData) {
                ((ImModuleData) source).mOfficialAccountSessionUnread.setSuperUnread(false);
            }
        } else if (notification.id == ChatNotificationDef.notifIdThirtySecond) {
            // Only the session with id "-8" is refreshed here, and only if it is an
            // OfficialAccountSession2. It takes its unread count from the module's unread holder,
            // and then the listener redraws it.
            ChatSession session = findSession("-8");
            if (session instanceof OfficialAccountSession2) {
                KvoSource source = KvoModuleManager.getModuleData(ImModule.class);
                if (source instanceof ImModuleData) {
                    session.setUnreadCount(((ImModuleData) source)
                            .mOfficialAccountSessionUnread.getCount());
                }
                listener.updateSession(session);
            }
        } else if (notification.id == ChatNotificationDef.notifIdThirtyFourth) {
            // The payload must be an OfficialAccountBean. It is converted to an ImMessageDBBean
            // and follows the same path as a received message.
            onReceiveMessage(SessionBeanConverter.toImMessage((OfficialAccountBean) notification.extObj));
        } else if (notification.id == ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD) {
            // This resets only the session with id "-8", whatever session id the notification
            // carries.
            ChatSession session = findSession("-8");
            if (session != null) {
                session.setUnreadCount(0);
            }
        }
    }

    private void onReceiveMessage(ImMessageDBBean messageDBBean) {
        // Non-displayable messages and messages with an empty session id stop here. updateSession2
        // builds the row id from that session id.
        if (!isDisplayable(messageDBBean)) {
            return;
        }
        if (TextUtils.isEmpty(messageDBBean.getSessionId())) {
            return;
        }
        // The setters below act on the bean returned by copy, not on the bean the notification
        // carried.
        final ImMessageDBBean bean = ImMessageDBBean.copy(messageDBBean);
        final String subAccountId = bean.getReserve1();
        int reserveInt1 = bean.getReserveInt1();
        // For sub-type 3 the reported union id is the sub-account id from reserve1; for any other
        // sub-type it is reserve5. Example: reserveInt1 3 with reserve1 "a" reports "a".
        String jumpUnionId = reserveInt1 == 3 ? subAccountId : bean.getReserve5();
        GameEntranceReporter
                .reportShow(jumpUnionId, bean.getExtra(),
                        String.valueOf(bean.getReserveInt1()), KvoModuleManager.getModule(ImModule.class).getShowOfficialAccountEntrance(), 0);
        //find in cache
        if (subAccountCache.containsKey(subAccountId)) {
            SubAccountDBBean subInfo = subAccountCache.get(subAccountId);
            if (subInfo != null) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("OfficialAccountSessionPresenter", "from cache %s", subInfo.name);
                }
                // On the cache path, sub-type 3 keeps the message's own reserve2 and reserve3. The
                // database and network paths always overwrite both with the sub-account name and
                // icon.
                if (reserveInt1 != 3) {
                    bean.setReserve3(subInfo.iconUrl);
                    bean.setReserve2(subInfo.name);
                }
                updateSession2(bean);
            }
            // A cache hit never reaches the database or network lookup, even when the cached value
            // turned out to be null.
            return;
        }
        //find in db
        loadSubAccountFromDb(subAccountId, subAccountDBBean -> {
            // This callback runs on the main thread. A null result means no row in the current
            // user's box matched the id.
            if (subAccountDBBean != null) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("OfficialAccountSessionPresenter", "from db %s", subAccountDBBean.name);
                }
                bean.setReserve2(subAccountDBBean.name);
                bean.setReserve3(subAccountDBBean.iconUrl);
                updateSession2(bean);
            } else {//find in service
                // The service is asked only when the database has no match. Its callback fires
                // only for a non-empty result, so a failed request leaves the session without an
                // update.
                requestSubAccountInfo(subAccountId, subAccountDBBean1 -> {
                    //update session
                    if (subAccountDBBean1 != null) {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info("OfficialAccountSessionPresenter", "from network %s", subAccountDBBean1.name);
                        }
                        bean.setReserve2(subAccountDBBean1.name);
                        bean.setReserve3(subAccountDBBean1.iconUrl);
                        updateSession2(bean);

                        // add to cache
                        subAccountCache.put(subAccountId, SubAccountDBBean.copy(subAccountDBBean1));
                    }

                    //update cacheforglobal
                    YYTaskExecutor.execute(() -> {
                        // The fetched info is also added to the global box on an executor task.
                        // That is the box loadSubAccountCache reads on attach, while
                        // loadSubAccountFromDb searches the current user's box.
                        MyBox<SubAccountDBBean> box =
                                ((IDBService) ServiceManagerProxy
                                        .getServiceManager().getService(IDBService.class)).boxForGlobal(SubAccountDBBean.class);
                        if (box != null) {
                            box.addItem(subAccountDBBean1);
                        }
                    });

                });
            }
        });
    }

    private boolean isDisplayable(Object messageDBBean) {
        if (messageDBBean instanceof ImMessageDBBean) {
            ImMessageDBBean imMessageDBBean = (ImMessageDBBean) messageDBBean;
            // Displayable means message type 45 and a reserveInt1 equal to the Activity or
            // GAME_ALL sub-account type value. Anything that is not an ImMessageDBBean, null
            // included, is not displayable.
            return imMessageDBBean.getMsgType() == 45 &&
                    (imMessageDBBean.getReserveInt1() == SAType.Activity.getValue()
                            || imMessageDBBean.getReserveInt1() == SAType.GAME_ALL.getValue());
        }
        return false;
    }

    private void requestSubAccountInfo(String subAccountId, SubAccountInfoCallback callback) {
        // The batch API takes a list, so a one-element list is sent and only the first returned
        // item is used.
        List<String> subIds = new ArrayList<>();
        subIds.add(subAccountId);
        ((IGameOfficialMsgService) ServiceManagerProxy.getServiceManager().
                getService(IGameOfficialMsgService.class)).batchGetSubAccountInfo(subIds, new ICommonCallback<List<SubAccountDBBean>>() {
            // Helper called from onSuccess, not an ICommonCallback override. An empty list
            // produces no callback at all.
            public void handleSubAccounts(List<SubAccountDBBean> subAccountDBBeans, Object... args) {
                if (!FP.empty(subAccountDBBeans)) {
                    SubAccountDBBean subAccountDBBean = subAccountDBBeans.get(0);
                    if (callback != null) {
                        callback.onGetSubAccountInfo(subAccountDBBean);
                    }
                }
            }

            @Override
            public void onFail(int errCode, String msg, Object... args) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("OfficialAccountSessionPresenter", "onFail errCode=%s,msg=%s", errCode, msg);
                }
            }

            @Override
            public void onSuccess(List<SubAccountDBBean> subInfoList, Object[] objects) {
                handleSubAccounts(subInfoList, objects);
            }
        });
    }

    private void loadSubAccountFromDb(String subAccountId, SubAccountInfoCallback callback) {
        // The database read runs on an executor task, and the match is handed back on the main
        // thread.
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MyBox<SubAccountDBBean> box =
                        ((IDBService) ServiceManagerProxy.getServiceManager().getService(IDBService.class)).boxForCurUser(SubAccountDBBean.class);
                // Without a box the callback is never called, so onReceiveMessage neither updates
                // the session nor falls back to the network.
                if (box == null) {
                    return;
                }
                box.getAll(subAccounts -> {
                    SubAccountDBBean result = null;
                    // Linear scan for the first row whose subAccountId is non-empty and equal to
                    // the requested id. The callback gets a copy of that row.
                    for (SubAccountDBBean subAccount : subAccounts) {
                        if (!StringUtils.isEmpty(subAccount.subAccountId) && subAccount.subAccountId.equals(subAccountId)) {
                            result = SubAccountDBBean.copy(subAccount);
                            break;
                        }
                    }
                    // Holds the possibly null result in a final local for the main-thread lambda.
                    final SubAccountDBBean callbackArg = result;
                    YYTaskExecutor.postToMainThread(() -> {
                        if (callback != null) {
                            callback.onGetSubAccountInfo(callbackArg);
                        }
                    });
                });
            }
        });
    }

    private void loadSubAccountCache() {
        YYTaskExecutor.execute(() -> {
            MyBox<SubAccountDBBean> box =
                    ((IDBService) ServiceManagerProxy.getServiceManager().getService(IDBService.class)).boxForGlobal(SubAccountDBBean.class);
            if (box == null) {
                return;
            }
            // Rows with an empty subAccountId are skipped. A later row with the same id replaces
            // an earlier one in the cache.
            box.getAll(subAccounts -> {
                for (SubAccountDBBean subAccount : subAccounts) {
                    if (!StringUtils.isEmpty(subAccount.subAccountId)) {
                        subAccountCache.put(subAccount.subAccountId, SubAccountDBBean.copy(subAccount));
                    }
                }
            });
        });
    }

    private void updateSession2(ImMessageDBBean messageDBBean) {
        // Rows are found by the id that Utils.appendGameSessionId builds from the session id and
        // the reserve1 sub-account id, not by the raw session id.
        final String sessionId = Utils.appendGameSessionId(messageDBBean.getSessionId(), messageDBBean.getReserve1());

        ChatSession session = findSession(sessionId);
        boolean byMe = messageDBBean.isSendByMe();
        // A new row is created only for a message not sent by the current user. An existing row
        // takes every message and is passed to addSession again so it refreshes.
        if (session == null) {
            if (!byMe) {
                session = new OfficialAccountSession(messageDBBean);
                listener.addSession(session);
            }
        } else {
            session.updateLastMessage(messageDBBean);
            listener.addSession(session);
        }
        // Reports even when no row exists; in that case null is passed.
        ImReport.SessionClickReporter.reportSessionUpdate(session);
    }

    @Override
    public void onItemClick(ChatSession baseSession, View itemView, int position, int requestCode) {
        super.onItemClick(baseSession, itemView, position, requestCode);
        OfficialAccountSession session = (OfficialAccountSession) baseSession;
        // Nothing happens unless a last message with a non-empty jump URL exists.
        if (session == null || session.getLastMessage() == null) {
            return;
        }
        ImMessageDBBean msg = session.getLastMessage();
        if (msg == null || TextUtils.isEmpty(msg.getJumpUrl())) {
            return;
        }
        boolean isLeft = KvoModuleManager.getModule(ImModule.class).getShowOfficialAccountEntrance();

        int subType = session.getLastMessage().getReserveInt1();
        // posType is 2 when the official-account entrance setting is on and 1 otherwise. Example:
        // setting on gives isLeft true and posType 2.
        int posType = isLeft ? 2 : 1;
        // Jump type 2 normally opens the official-account window. In test group B of
        // GAME_OFFICIAL_IM_ROUTER, a sub-type 3 session with unread messages sends its URL to the
        // URI service instead. Any other jump type always goes to the URI service.
        if (msg.getJumpType() == 2) {
            if (NAB.B.equals(NewABDefine.GAME_OFFICIAL_IM_ROUTER.getTest())
                    && subType == 3
                    && baseSession.getUnreadCount() > 0) {
                IYYUriService iYYUriService = ServiceManagerProxy.getServiceManager().getService(IYYUriService.class);
                iYYUriService.handleUriString(msg.getJumpUrl());
            } else {
                // For sub-type 3 the message's icon is cleared and its name set to the
                // chat_session_game_all_name string before the window config is built from it.
                if (subType == 3) {
                    msg.setReserve3("");
                    msg.setReserve2(ResourceUtils.getString(R.string.chat_session_game_all_name));
                }
                //跳转公众号聊天界面
                Message message = Message.obtain();
                message.what = ImBaseMsgDef.MSG_OPEN_OFFICIAL_ACCOUNT_WINDOW;
                // If no AosConfig can be built from the message, the window is not opened and only
                // an error is logged.
                AosConfig config = AosConfig.fromMessage(msg);
                if (config != null) {
                    message.obj = config;
                    MsgDispatcher.getInstance().sendMessage(message);
                } else {
                    MLog.error("OfficialAccountSessionPresenter", "config is null");
                }

            }
        } else {
            IYYUriService iYYUriService = ServiceManagerProxy.getServiceManager().getService(IYYUriService.class);
            iYYUriService.handleUriString(msg.getJumpUrl());
        }

        int reserveInt = msg.getReserveInt1();
        String subaccountId = msg.getReserve1();
        // Sub-type 3 with unread messages is reported as posType 5 with isLeft false, overriding
        // the values set above. Example: unread 2 with the entrance on turns posType 2 into 5.
        if (reserveInt == 3 && baseSession.getUnreadCount() > 0) {
            posType = 5;
            isLeft = false;
        }

        String jumpUnionId = reserveInt == 3 ? subaccountId : msg.getReserve5();
        GameEntranceReporter.reportClick(jumpUnionId, msg.getExtra(),
                String.valueOf(subType), isLeft, posType, msg.getJumpType());
    }

    @Override
    public void onItemLongClick(ChatSession baseSession, View mUpSessionItemView, int position, int requestCode) {
        final ChatSession session = (ChatSession) baseSession;
        // Every long click goes to the menu builder, which picks items by the session's class.
        showSessionMenu(session);
    }

    private void showSessionMenu(ChatSession session) {
        final List<ButtonItem> list = new ArrayList();

        // Delete removes the session through ImModule and posts notifIdSeventh. It then reports
        // the delete for official-account sessions and asks for the sub-account's messages to be
        // removed.
        ButtonItem deleteButtonItem = buildDeleteButton(() -> {
            ImReport.SessionClickReporter.reportMenuClick(session, "1");
            ((ImModule) KvoModuleManager.getModule(ImModule.class)).deleteSession(session.getSessionId());
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.notifIdSeventh));

            resetSessionState(session);
            removeOfficialMessage(session);
        });

        // Ignore-unread posts IM_IGNORE_SINGLE_SESSION_UNREAD with this session's id, which notify
        // above handles.
        ButtonItem ignoreButtonItem = new ButtonItem(ResourceUtils.getString(R.string.button_ignore_unread),
                () -> {
                    ImReport.SessionClickReporter.reportMenuClick(session, "2");
                    NotificationCenter.getGlobalInstance().
                            notify(Notification.obtain(ChatNotificationDef.IM_IGNORE_SINGLE_SESSION_UNREAD, session.getSessionId()));
                });

        // SingleChatSession2 rows get delete, plus ignore-unread only when the unread count is
        // above zero.
        if (session instanceof SingleChatSession2) {
            list.add(deleteButtonItem);
            if (session.getUnreadCount() > 0) {
                list.add(ignoreButtonItem);
            }
        } else if (session instanceof OfficialAccountSession) {
            OfficialAccountSession accountSession = (OfficialAccountSession) session;
            // These values are read from the last message when the menu is built, so an
            // official-account row needs a last message here.
            String subAccountId = accountSession.getLastMessage().getReserve1();
            int subType = accountSession.getLastMessage().getReserveInt1();
            String unionId = accountSession.getLastMessage().getReserve5();
            //点击游戏入口
            ButtonItem jumpToGameItem = new ButtonItem(ResourceUtils.getString(R.string.btn_enter_activity),
                    () -> {
                        ImReport.SessionClickReporter.reportMenuClick(session, "8");
                        // Entering clears the unread count and saves it through ImModule before
                        // the jump URL is opened.
                        session.setUnreadCount(0);
                        ((ImModule) KvoModuleManager.getModule(ImModule.class)).updateSession(session.getSessionId());
                        IYYUriService iYYUriService = ServiceManagerProxy.getServiceManager().getService(IYYUriService.class);
                        iYYUriService.handleUriString(accountSession.getLastMessage().getJumpUrl());
                        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.notifIdSeventh));
                        GameOfficialReporter.GameOfficialActions.reportEnterGame(unionId);
                    });

            //取消关注
            ButtonItem unsubscribeItem = new ButtonItem(ResourceUtils.getString(R.string.tips_short_unfollow),
                    () -> {
                        // Unfollow calls the service with an empty second argument and a null
                        // callback, then deletes the session locally without waiting for a result.
                        ImReport.SessionClickReporter.reportMenuClick(session, "7");
                        ((IGameOfficialMsgService) ServiceManagerProxy.getServiceManager().
                                getService(IGameOfficialMsgService.class)).unSubscribe(subAccountId, "", null);
                        ((ImModule) KvoModuleManager.getModule(ImModule.class)).deleteSession(session.getSessionId());
                        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.notifIdSeventh));
                        GameEntranceReporter.reportUnfollow(subAccountId, accountSession.getLastMessage().getExtra(),
                                String.valueOf(subType));

                        GameOfficialReporter.GameOfficialActions.reportUnfollow(unionId);
                        removeOfficialMessage(session);
                    });

            //投诉反馈
            ButtonItem complainItem = new ButtonItem(ResourceUtils.getString(R.string.tips_short_qus_fb),
                    () -> {
                        ImReport.SessionClickReporter.reportMenuClick(session, "6");
                        String accountName = "";
                        // The feedback content is the cached sub-account name, or an empty string
                        // when the id is not cached.
                        if (subAccountCache.containsKey(subAccountId)) {
                            SubAccountDBBean subInfo = subAccountCache.get(subAccountId);
                            if (subInfo != null) {
                                accountName = subAccountCache.get(subAccountId).name;
                            }
                        }

                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("feedback_content", accountName);
                        msg.what = MixBaseMsgDef.SHOW_WINDOW_FEEDBACK;
                        msg.arg1 = 5;
                        msg.arg2 = 11;
                        msg.setData(data);
                        MsgDispatcher.getInstance().sendMessage(msg);

                        GameOfficialReporter.GameOfficialActions.reportFeedback(unionId);
                    });

            //消息免打扰
            ButtonItem noDisturbItem = new ButtonItem(getNotifyToggleText(session),
                    () -> {
                        boolean disturb;
                        // An unreadType of 0 flips to 1 and sends doNotDisturb false; any other
                        // value flips to 0 and sends true. getNotifyToggleText picks the label by
                        // the same check.
                        if (session.getUnreadType() == 0) {
                            ImReport.SessionClickReporter.reportMenuClick(session, "4");
                            session.setUnreadType(1);
                            disturb = false;
                        } else {
                            ImReport.SessionClickReporter.reportMenuClick(session, "5");
                            session.setUnreadType(0);
                            disturb = true;
                        }
                        ((ImModule) KvoModuleManager.getModule(ImModule.class)).updateSession(session.getSessionId());
                        //更新游戏公共频道状态
                        ((ImModule) KvoModuleManager.getModule(ImModule.class)).updateGamePublicSession(session);
                        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.notifIdSeventh));
                        ((IGameOfficialMsgService) ServiceManagerProxy.getServiceManager().
                                getService(IGameOfficialMsgService.class)).doNotDisturb(subAccountId, disturb);

                        GameOfficialReporter.GameOfficialActions.reportNotifySwitch(unionId);
                    });
            //全局消息隐藏点击游戏入口
            if (subType != SAType.GAME_ALL.getValue()) {
                list.add(jumpToGameItem);
            }
            list.add(deleteButtonItem);
            list.add(noDisturbItem);
            if (subType != SAType.GAME_ALL.getValue()) {
                list.add(complainItem);
            }
            list.add(unsubscribeItem);

            // add stick top button
            ButtonItem stickTopButtonItem =
                    new ButtonItem(ResourceUtils.getString(session.isStickTop() ? R.string.btn_msg_cancel_stick_top : R.string.btn_msg_stick_top),
                            () -> {
                                // The report after the toggle uses the new state: "10" when the
                                // row is now pinned and "9" when it is unpinned.
                                session.setStickTop(!session.isStickTop());
                                ((ImModule) KvoModuleManager.getModule(ImModule.class)).updateSession(session);
                                ImReport.SessionClickReporter.reportMenuClick(session, session.isStickTop() ? "10" : "9");
                            });
            list.add(stickTopButtonItem);
        } else {
            // Other session classes get only ignore-unread. With no unread messages the method
            // returns and no menu is shown.
            if (session.getUnreadCount() > 0) {
                list.add(ignoreButtonItem);
            } else {
                return;
            }
        }

        dialogLinkManager.showCommonPopupDialog(DialogId.GamePublicSessonButtonDialog, list, true, true);
    }

    private void resetSessionState(ChatSession session) {
        if (session instanceof OfficialAccountSession) {
            OfficialAccountSession officialAccountSession = (OfficialAccountSession) session;
            // Only official-account sessions report a delete, with reserve5 of the last message as
            // the union id.
            String unionId = officialAccountSession.getLastMessage().getReserve5();
            GameOfficialReporter.GameOfficialActions.reportDelete(unionId);
        }
    }

    private void removeOfficialMessage(ChatSession session) {
        // Sends a removal request keyed by the last message's reserve1. Nothing is sent when the
        // last message is null or not an ImMessageDBBean.
        if (session.getLastMessage() instanceof ImMessageDBBean) {
            ImMessageDBBean msg = (ImMessageDBBean) session.getLastMessage();
            final Message m = Message.obtain();
            m.what = ImBaseMsgDef.MSG_REMOVE_OFFICIAL_ACCOUNT_MSG;
            m.obj = msg.getReserve1();
            MsgDispatcher.getInstance().sendMessage(m);
        }
    }

    private String getNotifyToggleText(ChatSession session) {
        // An unreadType of 0 gives the close-notify label, and any other value gives the
        // open-notify label.
        if (session.getUnreadType() == 0) {
            return ResourceUtils.getString(R.string.tips_short_close_msg_notify);
        } else {
            return ResourceUtils.getString(R.string.tips_short_open_msg_notify);
        }
    }

    /**
     * Receives one sub-account lookup result. The database path may pass null, and the network
     * path passes the first item of the returned list.
     */
    interface SubAccountInfoCallback {
        void onGetSubAccountInfo(SubAccountDBBean subAccountDBBean);
    }
}
