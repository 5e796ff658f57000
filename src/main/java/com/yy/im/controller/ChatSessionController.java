/*
 * Drives the chat-session list page: it lazily builds four view models and the
 * ChatSessionPageWindow, forwards page show, hide, attach and detach to them, and on each show
 * fetches the new-posts notice and joined channels, pulls messages and reports statistics. Loading
 * and account-change notifications go to the window once it exists. Row clicks are routed by the
 * concrete ChatSession subclass. Entrance rows push a secondary list window that is kept in a
 * field until the window manager detaches it, with attach and detach notifications broadcast for
 * each. Other modules obtain this instance through handleMessageSync.
 */
package com.yy.im.controller;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.core.DefaultWindowController;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.appbase.service.IDBService;
import com.yy.base.logger.MLog;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.channel.base.bean.MyJoinChannelItem;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.hiyo.im.ContactUtils;
import com.yy.hiyo.im.IChatSessionController;
import com.yy.hiyo.im.IChatSessionPage;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.ITitleBarListener;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.im.ImNotifyConst;
import com.yy.im.listener.GenericDataListener;
import com.yy.im.listener.ItemClickListener;
import com.yy.im.model.ChannelChatSession;
import com.yy.im.model.ChannelSessionData;
import com.yy.im.model.ChatSession;
import com.yy.im.model.GamePublicEntranceSession;
import com.yy.im.model.GamePublicSession;
import com.yy.im.model.OfficialAccountSession;
import com.yy.im.model.OfficialAccountSession2;
import com.yy.im.model.SingleChatSession;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.model.StrangerEntranceSession;
import com.yy.im.model.WhoHasSeenMeSession;
import com.yy.im.module.room.presenter.ImSessionPresenter;
import com.yy.im.report.ImReport;
import com.yy.im.ui.window.ChatSessionPageWindow;
import com.yy.im.ui.window.StrangerSessionWindow;
import com.yy.im.ui.window.StrangerSessionWindow2;
import com.yy.im.session.presenter.ChatSessionManager;
import com.yy.im.viewmodel.BizViewModel;
import com.yy.im.viewmodel.ChannelGroupRecommendViewModel;
import com.yy.im.viewmodel.ChatSessionViewModel;
import com.yy.im.viewmodel.CrawlerGroupModel;
import com.yy.im.viewmodel.SuggestedFriendViewModel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import ikxd.msg.PullType;

import net.ihago.bbs.srv.mgr.GetNewPostsNoticeReq;
import net.ihago.bbs.srv.mgr.GetNewPostsNoticeRes;

import java.util.ArrayList;

/**
 * 聊天Session入口Controller模块
 */
public class ChatSessionController extends DefaultWindowController implements IChatSessionController, ItemClickListener<ChatSession>, GenericDataListener<ChatSession>, ImSessionPresenter {

    /**
     * Created at most once by initChatSessionWindow and never cleared here, so it is null only
     * until the page is first requested; notify and hideSessionPage check for that.
     */
    private ChatSessionPageWindow chatSessionWindow;
    private ChatSessionViewModel chatSessionViewModel;
    private SuggestedFriendViewModel suggestedFriendViewModel;
    private ChannelGroupRecommendViewModel channelGroupViewModel;
    private CrawlerGroupModel crawlerGroupModel;
    /**
     * Stays true until the first pullMessages that finds ImService, so cleanInvalidMessages is
     * started at most once per controller instance.
     */
    private boolean init = true;

    /**
     * Registration happens at construction, so these three notifications arrive even before the
     * window is built; notify then simply has nothing to act on.
     */
    public ChatSessionController(Environment environment) {
        super(environment);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.SHOW_SESSION_LOADING, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.HIDE_SESSION_LOADING, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, this);
    }

    /**
     * A true value requests the location permission and then shows the page; false only hides it,
     * and hiding is harmless before any show because the view models and window it touches are
     * null-checked.
     */
    public void onChatSessionChanged(boolean isShow) {
        if (isShow) {
            PermissionHelper.requestLocationPermission(mContext, null, false);
        }
        if (isShow) {
            showSessionPage();
        } else {
            hideSessionPage();
        }
    }

    /**
     * Each init method creates its view model through BizViewModel.create on first call and reuses
     * it afterwards, so calling them repeatedly is cheap.
     */
    private void initChatSessionViewModel() {
        if (chatSessionViewModel == null) {
            chatSessionViewModel = BizViewModel.create(mContext, ChatSessionViewModel.class, getServiceManager(), mDialogLinkManager);
        }
    }

    private void initSuggestedFriendViewModel() {
        if (suggestedFriendViewModel == null) {
            suggestedFriendViewModel = BizViewModel.create(mContext, SuggestedFriendViewModel.class, getServiceManager(), mDialogLinkManager);
        }
    }

    private void initChannelGroupViewModel() {
        if (channelGroupViewModel == null) {
            channelGroupViewModel = BizViewModel.create(mContext, ChannelGroupRecommendViewModel.class, getServiceManager(), mDialogLinkManager);
        }
    }

    private void initCrawlerGroupModel() {
        if (crawlerGroupModel == null) {
            crawlerGroupModel = BizViewModel.create(mContext, CrawlerGroupModel.class, getServiceManager(), mDialogLinkManager);
        }
    }

    /**
     * Called from initChatSessionWindow, onPageAttach and showSessionPage, so whichever of these
     * runs first creates all four view models.
     */
    private void initViewModels() {
        initChatSessionViewModel();
        initSuggestedFriendViewModel();
        initChannelGroupViewModel();
        initCrawlerGroupModel();
    }

    @Override
    public void notify(Notification notification) {
        // The base controller handles the notification first; then only the three ids registered
        // in the constructor act, and each does nothing while the window is not yet built.
        super.notify(notification);
        if (notification.id == ImNotifyConst.ChatNotificationDef.SHOW_SESSION_LOADING) {
            if (chatSessionWindow != null) {
                chatSessionWindow.showLoading();
            }
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.HIDE_SESSION_LOADING) {
            if (chatSessionWindow != null) {
                chatSessionWindow.hideLoading();
            }
        } else if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            // 切换账号
            if (chatSessionWindow != null) {
                chatSessionWindow.resetWhenAccountChange();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public Object handleMessageSync(Message msg) {
        // Synchronous lookup: for GET_CHAT_SESSION_PAGE_CONTROLLER the caller receives this
        // controller itself; any other message yields null.
        if (msg.what == ImBaseMsgDef.GET_CHAT_SESSION_PAGE_CONTROLLER) {
            return this;
        }

        return null;
    }

    /**
     * The window is built once. The view models must exist first because the window constructor
     * takes them, hence initViewModels before it. The controller passes itself in several listener
     * roles, and the page is attached to the base layer of the current window.
     */
    private void initChatSessionWindow() {
        if (chatSessionWindow == null) {
            initViewModels();
            chatSessionWindow = new ChatSessionPageWindow(mContext, this, chatSessionViewModel,
                    suggestedFriendViewModel, channelGroupViewModel, crawlerGroupModel, this,
                    new ITitleBarListener() {
                        @Override
                        public void onLeftBtnClick(View v) {
                            // The left title button closes the list page through this controller's
                            // own message; the right button instead dispatches a global message to
                            // open the add-friends page and reports a click event.
                            sendMessage(ImNotifyConst.ChatMessageDef.CLOSE_CHAT_SESSION_PAGE);
                        }

                        @Override
                        public void onRightBtnClick(View v) {
                            MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
                            HiidoStatis.reportEvent(
                                    HiidoEvent.obtain()
                                            .eventId("20023781")
                                            .put("function_id", "add_friend_click")
                            );
                        }
                    }, this, this.getCurrentWindow().getBaseLayer());
        }
    }

    /**
     * Sends an empty request each time the page is shown. A successful reply carrying a notice
     * updates the view model; any other reply, timeout or error is only logged.
     */
    private void queryNewPostsNotice() {
        GetNewPostsNoticeReq req = new GetNewPostsNoticeReq.Builder().build();
        ProtoManager.getInstance().sendRpc(req, new IProtoCallback<GetNewPostsNoticeRes>() {
            @Override
            public void onResponse(@NonNull GetNewPostsNoticeRes response, long code, String msg) {
                // A success code alone is not enough: a success with a null notice also goes to
                // the else branch and is logged like a failure.
                if (ProtoManager.isSuccessCode(code) && response.notice != null) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ChatSessionController", "querySquareEntrance onResponse id: %s content: %s  type: %s",
                                response.notice.topic_id, response.notice.content, response.notice.type);
                    }
                    // If the view model was never created, the received notice is dropped.
                    if (chatSessionViewModel != null) {
                        chatSessionViewModel.updatePostsNotice(response.notice);
                    }
                } else {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ChatSessionController", "querySquareEntrance onResponse error code: %s msg: %s",
                                code, msg);
                    }
                }
            }

            @Override
            public boolean retryWhenTimeout(boolean isTimeout) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("ChatSessionController", "querySquareEntrance retryWhenTimeout");
                }
                // Returning false here and in retryWhenError means the request is not retried.
                return false;
            }

            @Override
            public boolean retryWhenError(boolean isCallBackError, String reason, int code) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("ChatSessionController", "querySquareEntrance retryWhenError code: %s  msg: %s", code, reason);
                }
                return false;
            }
        });
    }

    /**
     * Builds the window on first call, so getChatSessionPage and showSessionPage both create it on
     * demand.
     */
    @Nullable
    public ChatSessionPageWindow getChatSessionWindow() {
        initChatSessionWindow();
        return chatSessionWindow;
    }

    @Override
    public void onPageAttach() {
        // Attach may arrive before any show, so the view models are created here to make sure
        // every one of them receives onWindowAttach.
        initViewModels();

        if (chatSessionViewModel != null) {
            chatSessionViewModel.onWindowAttach();
        }

        if (suggestedFriendViewModel != null) {
            suggestedFriendViewModel.onWindowAttach();
        }

        if (channelGroupViewModel != null) {
            channelGroupViewModel.onWindowAttach();
        }
        if (crawlerGroupModel != null) {
            crawlerGroupModel.onWindowAttach();
        }
    }

    @Override
    public void onPageDetach() {
        // Detach does not create anything; only view models that already exist are notified.
        if (chatSessionViewModel != null) {
            chatSessionViewModel.onWindowDetach();
        }
        if (suggestedFriendViewModel != null) {
            suggestedFriendViewModel.onWindowDetach();
        }
        if (channelGroupViewModel != null) {
            channelGroupViewModel.onWindowDetach();
        }
        if (crawlerGroupModel != null) {
            crawlerGroupModel.onWindowDetach();
        }
    }

    public void backShown() {

    }

    /**
     * 显示消息列表页面
     */
    private void showSessionPage() {
        // Only the chat-session and suggested-friend view models get onWindowShow (and
        // onWindowHide in hideSessionPage); the other two only receive attach and detach.
        initViewModels();
        if (chatSessionViewModel != null) {
            chatSessionViewModel.onWindowShow();
        }
        if (suggestedFriendViewModel != null) {
            suggestedFriendViewModel.onWindowShow();
        }
        // getChatSessionWindow builds the window if needed, so the first show also creates the
        // page.
        getChatSessionWindow().onShow();
        // Both network queries run on every show, not only the first.
        queryNewPostsNotice();
        queryJoinedChannels();


        //pull msg
        pullMessages();

        // 记录埋点
        HiidoStatis.reportEvent(
                HiidoEvent.obtain()
                        .eventId("20023781")
                        .put("function_id", "show")
        );
        // The same three counts from ImModule are reported when the page hides, so show and hide
        // events can be paired.
        final ImModule imModule = (ImModule) KvoModuleManager.getModule(ImModule.class);
        ImReport.SessionClickReporter.reportPageShow(imModule.getMessageListCount(), imModule.getUnreadMessageCount(), imModule.getUnreadRedCount());
    }

    /**
     * The rows of the channels the user joined, as ChannelEntrancePresenter's SessionBean gives
     * them: each joined channel (ChannelSessionData) in a ChannelChatSession.
     */
    private void queryJoinedChannels() {
        // Without the channel service, joined channels are skipped without any log.
        IChannelCenterService channels = (IChannelCenterService) getServiceManager().getService(IChannelCenterService.class);
        if (channels == null) {
            return;
        }
        channels.getMyJoinedChannels(new IChannelCenterService.IGetMyJoinedChannelsCallBack() {
            @Override
            public void onSuccess(ArrayList<MyJoinChannelItem> joined) {
                // Each joined channel is wrapped in ChannelSessionData and ChannelChatSession and
                // added or updated through ChatSessionManager; an empty list adds nothing.
                for (MyJoinChannelItem item : joined) {
                    ChatSessionManager.addOrUpdateSession(new ChannelChatSession(new ChannelSessionData(item)));
                }
            }

            @Override
            public void onError(int code, Exception exception) {
                // On error only the code is logged; sessions already added earlier stay in place.
                MLog.info("ChatSessionController", "joined channels error code: %s", code);
            }
        }, false);
    }

    /**
     * Every call pulls with the default pull type; only the first call with ImService present also
     * starts the cleanup.
     */
    private void pullMessages() {
        ImService imService = (ImService) getServiceManager().getService(ImService.class);
        if (imService != null) {
            //拉取消息
            imService.getReceiveMsg().pullMsg(PullType.Default.getValue());

            // The flag is cleared right after cleanup is started, so if ImService was missing the
            // cleanup waits for the next show.
            if (init) {
                //如果当前用户有好友邀请相关消息存在则删除掉
                cleanInvalidMessages();
                init = false;
            }
        }
    }

    /**
     * 清理无效消息
     */
    private void cleanInvalidMessages() {
        IDBService dbservice = (IDBService) getServiceManager().getService(IDBService.class);
        // The box is scoped to the current user, so only that user's stored messages are examined.
        MyBox<ImMessageDBBean> imMsgBox = dbservice.boxForCurUser(ImMessageDBBean.class);
        if (imMsgBox == null) {
            return;
        }
        ImModule module = (ImModule) KvoModuleManager.getModule(ImModule.class);
        // Only messages whose session id equals the one built from the current uid and 10L are
        // checked; all others are left alone.
        final String sessionId = Utils.getSessionId(AccountUtil.getUid(), 10L);
        // The stored messages are delivered to this lambda; an empty or null list ends the cleanup
        // with only a log.
        imMsgBox.getAll(dbList -> {
            if (dbList == null || dbList.size() <= 0) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("ChatSessionController", "onLoaded dbList is null");
                }
                return;
            }
            // Without ImModule nothing is deleted at all, not even invalid messages.
            if (module != null) {
                boolean hasValidMsg = false;
                // Example: session messages of type 8 with an empty report title (deleted), type
                // 10 with both fields (valid) and type 2 (valid) keep the session. If every
                // matching message is type 8 or 10 missing a field, or no message matches the
                // session id, hasValidMsg stays false and the whole session is deleted.
                for (ImMessageDBBean message : dbList) {
                    if (message == null) {
                        continue;
                    }
                    if (StringUtils.equal(message.getSessionId(), sessionId)) {
                        // 类型 8 或 10 且缺少举报标题或内容的消息视为无效
                        if ((message.getMsgType() == 8
                                || message.getMsgType() == 10)
                                && (TextUtils.isEmpty(message.getReportContent())
                                || TextUtils.isEmpty(message.getReportTitle()))) {
                            imMsgBox.deleteItem(message);
                        } else {
                            hasValidMsg = true;
                        }
                    }
                }
                if (!hasValidMsg) {
                    module.deleteSession(sessionId);
                }
            }
        });
    }

    /**
     * 隐藏消息列表页面
     */
    private void hideSessionPage() {
        // Mirrors showSessionPage; the window is told to hide only if it was ever built.
        if (chatSessionViewModel != null) {
            chatSessionViewModel.onWindowHide();
        }
        if (suggestedFriendViewModel != null) {
            suggestedFriendViewModel.onWindowHide();
        }
        if (chatSessionWindow != null) {
            chatSessionWindow.onHide();
        }

        // This static flag is cleared every time the list page hides.
        ContactUtils.S_CAN_CONTACT_DIALOG_SHOW = false;
        final ImModule imModule = (ImModule) KvoModuleManager.getModule(ImModule.class);
        ImReport.SessionClickReporter.reportPageHide(imModule.getMessageListCount(), imModule.getUnreadMessageCount(), imModule.getUnreadRedCount());
    }

    /**
     * The three secondary windows are built on the first click of their entrance row, reused while
     * still attached, and reset to null in onWindowDetach so the next click builds a fresh one.
     */
    private StrangerSessionWindow2 strangerWindow;
    private StrangerSessionWindow gamePublicWindow;
    private StrangerSessionWindow officialAccountWindow;


    /**
     * Single-chat rows report one event for non-stranger SingleChatSession2 or any
     * SingleChatSession and a different event for stranger SingleChatSession2. GamePublicSession
     * and OfficialAccountSession rows only update their session, and the three entrance types also
     * push a list window.
     */
    @Override
    public void onItemClick(View view, ChatSession data, int position) {
        if (data instanceof SingleChatSession2 || data instanceof SingleChatSession) {
            //report single chatting
            if ((data instanceof SingleChatSession2 && !data.isStrangerChat()) || data instanceof SingleChatSession) {
                HiidoStatis.reportEvent(HiidoEvent.obtain()
                        .eventId("20023781")
                        .put("function_id", "message_click"));
            } else {
                // message page message 的点击
                HiidoStatis.reportEvent(HiidoEvent.obtain()
                        .eventId("20023783")
                        .put("function_id", "message_click"));
            }
            if (data instanceof SingleChatSession2) {
                // Arguments are evaluated before setStrategyType(0) runs, so getDisplayUnread sees
                // the strategy as it was before the reset; the event that follows reads
                // getStrategyType after the reset.
                ImReport.SessionClickReporter.reportSingleChatClick(data.getUid(), data.getUnreadCount(), getDisplayUnread((SingleChatSession2) data));
                ((SingleChatSession2) data).setStrategyType(0);
                HiidoStatis.reportEventNow(HiidoEvent.obtain()
                        .eventId("20023781")
                        .put("function_id", "message_click")
                        .put("message_type", "2")
                        .put("message_uit_amount_unread", String.valueOf(data.getUnreadCount()))
                        .put("is_include_no_action_strategy", ((SingleChatSession2) data).getStrategyType() > 0 ? "1" : "0")
                        .put("new_guide_strategy_type", String.valueOf(((SingleChatSession2) data).getNewGuideStrategyType())));
            }
        } else if (data instanceof StrangerEntranceSession) {
            // The stranger session LiveData is handed to the window, which lists those sessions;
            // updateSession is then applied to the entrance row's own session id.
            MutableLiveData strangerList = ((ImModule) KvoModuleManager.getModule(ImModule.class)).getStrangerSessions();

            ((ImModule) KvoModuleManager.getModule(ImModule.class)).updateSession(data.getSessionId());

            // Only the first click constructs the window; later clicks while it is still alive
            // push the same instance with the LiveData it was built with.
            if (strangerWindow == null) {
                strangerWindow = new StrangerSessionWindow2(mContext, ChatSessionController.this, ChatSessionController.this,
                        strangerList, ChatSessionController.this);
            }
            mWindowMgr.pushWindow(strangerWindow, true);
            HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023781")
                    .put("function_id", "message_click")
                    .put("message_type", "9")
                    .put("message_uit_amount_unread", String.valueOf(data.getUnreadCount()))
                    .put("is_include_no_action_strategy", "0"));
        } else if (data instanceof GamePublicSession) {
            ((ImModule) KvoModuleManager.getModule(ImModule.class))
                    .updateSession(data.getSessionId());
        } else if (data instanceof GamePublicEntranceSession) {
            MutableLiveData gamePublicSessions = ((ImModule) KvoModuleManager.getModule(ImModule.class))
                    .getGamePublicChatSessions();

            ((ImModule) KvoModuleManager.getModule(ImModule.class)).updateSession(data.getSessionId());

            // The entrance row passed here is captured at construction, so a reused window keeps
            // the first row object until it is detached. The official-account branch below follows
            // the same pattern.
            if (gamePublicWindow == null) {
                gamePublicWindow = new StrangerSessionWindow(mContext, ChatSessionController.this, ChatSessionController.this,
                        gamePublicSessions, data, ChatSessionController.this);
            }
            mWindowMgr.pushWindow(gamePublicWindow, true);
        } else if (data instanceof OfficialAccountSession) {
            ((ImModule) KvoModuleManager.getModule(ImModule.class))
                    .updateSession(data.getSessionId());
        } else if (data instanceof OfficialAccountSession2) {
            MutableLiveData officialAccountList = ((ImModule) KvoModuleManager.getModule(ImModule.class))
                    .getOfficialAccountChatSessions();

            ((ImModule) KvoModuleManager.getModule(ImModule.class)).updateSession(data.getSessionId());

            if (officialAccountWindow == null) {
                officialAccountWindow = new StrangerSessionWindow(mContext, ChatSessionController.this, ChatSessionController.this,
                        officialAccountList, data, ChatSessionController.this);
            }
            mWindowMgr.pushWindow(officialAccountWindow, true);
        } else if (data instanceof WhoHasSeenMeSession) {
            HiidoStatis.reportEventNow(HiidoEvent.obtain()
                    .eventId("20023781")
                    .put("function_id", "message_click")
                    .put("message_type", "10")
                    .put("message_uit_amount_unread", String.valueOf(data.getUnreadCount())));

        }
        // Runs for every click, including types that no branch above matches.
        ImReport.SessionClickReporter.reportSessionClick(data);
    }

    /**
     * Example: a strategy type of 2 is returned as 2. With strategy 0, a new-guide type of 1 gives
     * 4, 2 gives 5 and 3 gives 3; any other new-guide value leaves the original zero or negative
     * strategy unchanged.
     */
    private int getDisplayUnread(SingleChatSession2 sessionData) {
        int newStrategy = sessionData.getStrategyType();
        if (newStrategy <= 0) {
            // 没有策略类型时，按新手引导策略类型换算
            switch (sessionData.getNewGuideStrategyType()) {
                case 1:
                    newStrategy = 4;
                    break;
                case 2:
                    newStrategy = 5;
                    break;
                case 3:
                    newStrategy = 3;
                    break;
            }
        }
        return newStrategy;
    }

    /**
     * Windows are matched by identity, and the non-null check keeps a field that is already
     * cleared from matching. Each match clears its field and broadcasts the matching DETACHED
     * notification.
     */
    @Override
    public void onWindowDetach(AbstractWindow window) {
        super.onWindowDetach(window);
        if (strangerWindow != null && strangerWindow == window) {
            strangerWindow = null;
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.STRANGER_WINDOW_DETACHED));
        }

        if (gamePublicWindow != null && gamePublicWindow == window) {
            gamePublicWindow = null;
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.GAME_PUBLIC_WINDOW_DETACHED));
        }

        if (officialAccountWindow != null && officialAccountWindow == window) {
            officialAccountWindow = null;
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.OFFICIAL_ACCOUNT_WINDOW_DETACHED));
        }
    }

    @Override
    public void onWindowAttach(AbstractWindow window) {
        super.onWindowAttach(window);
        // Pairs with onWindowDetach: the first field that matches the attached window broadcasts
        // its ATTACHED notification.
        if (window == strangerWindow) {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.STRANGER_WINDOW_ATTACHED));
        } else if (window == gamePublicWindow) {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.GAME_PUBLIC_WINDOW_ATTACHED));
        } else if (window == officialAccountWindow) {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.OFFICIAL_ACCOUNT_WINDOW_ATTACHED));
        }
    }

    @Override
    public void onWindowShown(AbstractWindow window) {
        super.onWindowShown(window);
        // ImModule.onShow is called only for the game-public window, while onWindowHidden calls
        // onHide for every window this controller sees hidden.
        if (window == gamePublicWindow) {
            ((ImModule) KvoModuleManager.getModule(ImModule.class)).onShow();
        }
    }

    @Override
    public void onWindowHidden(AbstractWindow window) {
        super.onWindowHidden(window);
        ((ImModule) KvoModuleManager.getModule(ImModule.class)).onHide();
    }

    /**
     * The page interface is the window itself, built on demand by getChatSessionWindow.
     */
    @Nullable
    @Override
    public IChatSessionPage getChatSessionPage() {
        return getChatSessionWindow();
    }

}
