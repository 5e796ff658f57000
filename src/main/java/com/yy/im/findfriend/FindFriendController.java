/*
 * Drives the play-with-friends window. It loads the friend list and turns it into a typed row
 * list: headers, permission prompts, friends and an optional ad row. It also answers clicks on
 * those rows. Data arrives through Kvo bindings on the permission module's findFriendList and on
 * one CheckStatus per friend source. Permission and hasUpload changes rebuild the rows and push
 * new fetch plans into the nested FastRequestScheduler. That scheduler keeps a stack of
 * RequestPolicy entries, the top one current, and posts a single shared fetch task with a delay
 * taken from it. Window attach sets up observers and bindings and window detach removes them, so
 * most state here lasts one visit.
 */
package com.yy.im.findfriend;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.google.gson.JsonObject;
import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.core.DefaultWindowController;
import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.im.ImPageSourceData;
import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.FindFriend;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.permission.helper.IPermissionListener;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.callback.ICheckNeedUpload;
import com.yy.appbase.service.callback.OnGetGuideTypeCallback;
import com.yy.appbase.service.model.NetCheckUpload;
import com.yy.appbase.ui.dialog.OkCancelDialog;
import com.yy.appbase.ui.dialog.SimpleOkCancelDialogListener;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.appbase.unifyconfig.config.OnLineFriendsNumConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.event.kvo.helper.KvoBinder;
import com.yy.base.event.kvo.list.KvoListHelper;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.base.utils.network.NetworkUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.hiyo.channel.base.bean.create.ChannelCreatorControllerEnter;
import com.yy.hiyo.channel.base.bean.create.CreateChannelParams;
import com.yy.hiyo.game.base.MsgGameDefProvider;
import com.yy.hiyo.im.FindFriendNotificationDef;
import com.yy.hiyo.im.IImModuleData;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImNotificationBaseDef;
import com.yy.hiyo.im.ImRepository;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.ContactUtils;
import com.yy.hiyo.im.base.IChatSession;
import com.yy.hiyo.im.base.ISearchFriendList;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.hiyo.login.base.IThirdPartyAuthorizationCallBack;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.hiyo.relation.base.friend.data.NewFriendsData;
import com.yy.hiyo.share.base.BaseShareChannel;
import com.yy.hiyo.share.base.IIntlShareService;
import com.yy.hiyo.share.base.ISharePage;
import com.yy.hiyo.share.base.ShareChannelIdDef;
import com.yy.hiyo.user.base.profilesource.ProfileReportBean;
import com.yy.hiyo.wallet.base.IAdService;
import com.yy.im.R;
import com.yy.im.findfriend.bean.AdItem;
import com.yy.im.findfriend.bean.ChannelItem;
import com.yy.im.findfriend.bean.ChannelListData;
import com.yy.im.findfriend.bean.ChannelListItem;
import com.yy.im.findfriend.bean.FindFriendEvents;
import com.yy.im.findfriend.bean.FindFriendItem;
import com.yy.im.findfriend.bean.FindFriendModel;
import com.yy.im.findfriend.bean.FriendListItem;
import com.yy.im.findfriend.bean.Guide;
import com.yy.im.findfriend.bean.GuideBannerData;
import com.yy.im.findfriend.bean.GuideBannerItem;
import com.yy.im.findfriend.bean.GuideItem;
import com.yy.im.findfriend.bean.InviteItem;
import com.yy.im.findfriend.bean.PlayTogetherItem;
import com.yy.im.findfriend.bean.TitleItem;
import com.yy.im.findfriend.ui.PlayWithFriendsWindow;
import com.yy.location.LocationHelper;
import com.yy.socialplatformbase.callback.IAdCallback;
import com.yy.socialplatformbase.data.AdEntity;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import okhttp3.Call;

/**
 * Serves as the ErrorCallback its own scheduler reports to and as the listener for the window's
 * row events; ISharePage lets the share service ask it for channels.
 */
public class FindFriendController extends DefaultWindowController
        implements ISharePage, ErrorCallback, FindFriendEvents.Listener {

    private static final String TAG = "FindFriendController";

    /**
     * Created in handleMessageSync and set to null on detach; every UI update checks it for null,
     * and isWindowTop compares it with the window manager's current window.
     */
    PlayWithFriendsWindow playWithFriendsWindow;
    private FastRequestScheduler requestScheduler;

    /**
     * Static, so shared by all controllers: it stays true until the first requestHomeDataByStage
     * of a visit, and resetScheduler sets it back to true on account change; onRefreshRequest also
     * reads it to pick its policies.
     */
    public static boolean firstLoad = true;

    /**
     * Guards buildItems, which several Kvo handlers call; only the list building runs under it.
     */
    private final Object listLock = new Object();
    /**
     * Each CheckStatus is taken from PlatformPermissionModuleData and shared with it; null means
     * that source has not been resolved yet, and every handler tests for that first.
     */
    private CheckStatus facebookStatus = null;
    private CheckStatus contactStatus = null;
    private CheckStatus locationStatus = null;
    private CheckStatus zaloStatus = null;
    private KvoBinder kvoBinder = new KvoBinder(this);
    private long MIN_CLICK_DELAY_TIME = 300;//快速点击布局后 300ms后才能再次点击
    private long lastActionTime;
    /**
     * Visit count read from SettingFlags; while it is below 3, requestGuideType can pick the
     * first-entry guide.
     */
    private int enterTimes = 0;

    /**
     * Online count below which the invite guide may be chosen; it stays 0 until
     * OnLineFriendsNumConfig supplies a value, and with 0 the test online_count < 0 never passes.
     */
    private int onlineFriendsLimit = 0;
    private int guideType = 0;
    /**
     * Static open/closed state of the guide banner pop, copied into each banner shown and logged
     * on every toggle.
     */
    public static boolean popOpened = true;

    /**
     * Full row list given to the window, headers and ad included; every position the window
     * reports indexes this list.
     */
    private List<FindFriendItem> items;
    /**
     * Only the friend rows, in display order; they form the tail of items apart from a possible ad
     * row, so items.size() - friendItems.size() counts the other rows.
     */
    private List<FriendListItem> friendItems;
    /**
     * Uids flagged as new during this visit; filled from the friend service on load and on insert
     * events, and a uid leaves it only when its row is clicked.
     */
    private List<Long> newFriendUids = new ArrayList<>();

    /**
     * Latest chat sessions from the observer, used only to order type-3 friends;
     * chatSessionsLoaded tells "not delivered yet" apart from an empty result.
     */
    private List<IChatSession> chatSessions = new ArrayList<>();
    private boolean chatSessionsLoaded = false;
    /**
     * True once per visit: it is sent with the first share message and then cleared.
     */
    private boolean shareFlag;

    /**
     * Creates the scheduler with this controller as its error callback and registers globally for
     * foreground and account-change notifications.
     */
    public FindFriendController(Environment environment) {
        super(environment);

        requestScheduler = new FastRequestScheduler(this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, this);
    }

    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        // Matched by id: the websocket event only flushes a waiting fetch, and the home-list event
        // schedules only when no policy is pending.
        if (notification.id == NotificationDef.WSCLIENT_CONNECT_SUCCESS) {
            onWsConnected();
        }else if (notification.id == FindFriendNotificationDef.GET_HOME_FRIEND_LIST) {
            requestHomeData();
        } else if (notification.id == NotificationDef.N_FOREGROUND_CHANGE) {
            // extObj is true when the app comes back to the foreground; a false or non-Boolean
            // value is ignored.
            if (notification.extObj instanceof Boolean && (boolean) notification.extObj) {
                //从后台回到前台
                onForegroundResume();
            }
        } else if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "on login account change");
            }
            //处理一些清理操作
            requestScheduler.resetScheduler();

            // Reloads at once only while the window is showing and the new account has a positive
            // uid; otherwise the next attach does the load.
            if (isWindowTop() && AccountUtil.getUid() > 0) {
                loadFriendData();
            }
        }
    }

    private void onForegroundResume() {
        // Permissions can change while the app is in the background, so each source is checked
        // again, but only while this window is on top.
        if (isWindowTop()){
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onResume" + AccountUtil.getUid() + AccountUtil.isLoginByGuest());
            }
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).locationPermission(mContext);
            checkFacebookPermission();
            checkContactPermission();
            checkZaloPermission();
        }
    }

    /** Messages sent without waiting (sendMessage) do the same work as sent synchronously. */
    @Override
    public void handleMessage(Message msg) {
        handleMessageSync(msg);
    }

    @Override
    public Object handleMessageSync(Message msg) {
        // Each open builds a new window with this controller as both listener and error callback
        // and pushes it; onWindowAttach then starts the load.
        if (msg.what == ImBaseMsgDef.OPEN_PLAY_WITH_FRIENDS) {
            playWithFriendsWindow = new PlayWithFriendsWindow(mContext, this, this);
            mWindowMgr.pushWindow(playWithFriendsWindow, true);
        }
        else if (msg.what == ImBaseMsgDef.SEARCH_FRIEND_WITH_SEARCH_TEXT) {
            Bundle data = msg.getData();
            // Both the Bundle and a callback in msg.obj are required; index defaults to 0, plimit
            // to 10, and the search text comes from content.
            if (data != null && msg.obj instanceof INetRespCallback ) {
                INetRespCallback respCallback = (INetRespCallback<ISearchFriendList>) msg.obj;
                int index = data.getInt("index", 0);
                int limit = data.getInt("plimit", 10);
                searchFriends(data.getString("content"), index, limit, respCallback);
            }
        }
        // Neither message produces a result, so the return value is always null.
        return null;
    }

    private void searchFriends(String key, int needPage, int limit, INetRespCallback<ISearchFriendList> callback) {
        // The search answers FriendSearchResult; SearchFriendsCallback hands it on as an ISearchFriendList.
        ImRepository.searchFriendsWithNick(key, needPage, limit, new SearchFriendsCallback(this, callback));
    }

    /**
     * Registered with observeForever-style semantics on attach, so it must be removed on detach,
     * which onWindowDetach does; each delivery replaces the whole session list.
     */
    private Observer<List<IChatSession>> chatSessionObserver = new Observer<List<IChatSession>>() {
        public void onChatSessions(@Nullable List<IChatSession> list) {
            chatSessions.clear();
            chatSessions.addAll(list);
            chatSessionsLoaded = true;
        }

        @Override
        public void onChanged(@Nullable List<IChatSession> t) {
            onChatSessions(t);
        }
    };

    @Override
    public void onWindowAttach(AbstractWindow window) {
        super.onWindowAttach(window);

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onWindowAttach");
        }

        // Reset on every attach so the first share of each visit carries the flag.
        shareFlag = true;

        // Both flags restart per visit: the guide type is requested once per visit, and sorting
        // waits for a fresh session list.
        guideRequested = false;
        chatSessionsLoaded = false;
        IImModuleData dataModule = (IImModuleData) KvoModuleManager.getModuleData(ImModule.class);
        dataModule.observeNormalChatSessionsForever(chatSessionObserver);

        loadFriendData();
    }

    /**
     * Keeps the previous limit while the config is unavailable.
     */
    private void loadOnlineFriendsLimit() {
        OnLineFriendsNumConfig config = (OnLineFriendsNumConfig) UnifyConfig.INSTANCE.getConfigData(BssCode.ONLINE_FRIENDS_NUM);
        if (config != null) {
            onlineFriendsLimit = config.getNum();
        }
    }

    /**
     * Runs on every attach and on account change while the window is on top.
     */
    private void loadFriendData() {
        // Copies the service's new-friend uids and then clears them in the service, so each is
        // reported and flagged once; later arrivals come through onNewFriendsUpdate.
        newFriendUids.clear();
        NewFriendsData newFriendsData = ((IFriendServices) ServiceManagerProxy.getService(IFriendServices.class)).getNewFriendsData();
        newFriendUids.addAll(newFriendsData.mNewFriendsUids);
        //页面onnpening的时候才清除新朋友标识
        ((IFriendServices) ServiceManagerProxy.getService(IFriendServices.class)).clearNewFriends();
        // Logs whether this entry found any new friends, is_notice 1 or 0.
        if (newFriendUids.size() > 0) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223").put("is_notice", "1"));
        } else {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223").put("is_notice", "0"));
        }
        recordEnterTimes();
        // The fetch is scheduled first; each state check then binds its CheckStatus, so later
        // permission or upload changes reach this controller.
        requestHomeDataByStage();
        checkFacebookState();
        checkZaloState();
        checkContactState();
        checkLocationState();

        KvoSource kvoSource = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
        // Removing before adding keeps a single findFriendList binding when this method runs
        // again, as it does on account change.
        Kvo.removeKvoBinding(kvoSource, this, "onFindFriendList");
        Kvo.addKvoBinding(kvoSource, this, "onFindFriendList");

        KvoSource friendsSource = ((IFriendServices) ServiceManagerProxy.getService(IFriendServices.class)).getNewFriendsData();
        Kvo.addKvoBinding(friendsSource, this, "onNewFriendsUpdate");
    }

    @Override
    public void onWindowDetach(AbstractWindow window) {
        super.onWindowDetach(window);

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onWindowDetach");
        }
        // Unbinds new-friend updates, then the upload listeners, before hasUpload is reset below.
        KvoSource friendsSource = ((IFriendServices) ServiceManagerProxy.getService(IFriendServices.class)).getNewFriendsData();
        Kvo.removeKvoBinding(friendsSource, this, "onNewFriendsUpdate");
        ((IFriendServices) ServiceManagerProxy.getService(IFriendServices.class)).clearNewFriends();

        if (contactStatus != null) {
            Kvo.removeKvoBinding(contactStatus, this, "onUploadContactEvent");
        }

        if (facebookStatus != null) {
            Kvo.removeKvoBinding(facebookStatus, this, "onUploadFBEvent");
        }

        // hasUpload is set back to false only after the upload bindings are gone, so this reset
        // does not fire onUploadContactEvent or onUploadFBEvent, and the next attach runs the
        // upload check again.
        if (contactStatus != null) {
            contactStatus.setValue("hasUpload", false);
        }

        if (facebookStatus != null) {
            facebookStatus.setValue("hasUpload", false);
        }
        IImModuleData dataModule = (IImModuleData) KvoModuleManager.getModuleData(ImModule.class);
        dataModule.removeNormalChatSessionsObserver(chatSessionObserver);

        // Clears the current policy and any queued fetch so nothing runs for a closed window.
        requestScheduler.cancelPending();
        if (playWithFriendsWindow != null) {
            playWithFriendsWindow.release();
        }
        playWithFriendsWindow = null;
        ContactUtils.S_CAN_CONTACT_DIALOG_SHOW = false;
    }

    private void recordEnterTimes() {
        // The stored value is written only while below 3, so it stops at 2 and later visits
        // compute 3: stored 0 gives 1, stored 1 gives 2, and stored 2 gives 3, which is not saved.
        enterTimes = SettingFlags.getIntValue("first_enter_play_with_friends_times", 0);
        enterTimes++;
        if (enterTimes < 3) {
            SettingFlags.setIntValue("first_enter_play_with_friends_times", enterTimes);
        }
    }

    /**
     * fb check
     */
    private void checkFacebookState() {
        // A non-positive uid means no logged-in account, so no fb status is bound.
        if (AccountUtil.getUid() <= 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "unsupport login type,do not check fb bind status. ");
            }
            return;
        }
        // facebookStatus is resolved and bound to permission changes once per controller; the
        // upload binding below is renewed on every call because detach removes it.
        if (facebookStatus == null) {
            KvoSource moduleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
            if (!(moduleData instanceof PlatformPermissionModuleData)) {
                return;
            }
            facebookStatus = ((PlatformPermissionModuleData) moduleData).facebookState;
            if (facebookStatus != null) {
                Kvo.removeKvoBinding(facebookStatus, this, "onFacebookPermissionChange");
                Kvo.addKvoBinding(facebookStatus, this, "onFacebookPermissionChange");
            }
        }
        if (facebookStatus != null) {
            Kvo.removeKvoBinding(facebookStatus, this, "onUploadFBEvent");
            Kvo.addKvoBinding(facebookStatus, this, "onUploadFBEvent");
        }

        // The checks run after the bindings so that changes they cause reach
        // onFacebookPermissionChange and onUploadFBEvent.
        checkFacebookPermission();
        checkFacebookUpload();
    }

    /**
     * zalo check
     */
    private void checkZaloState() {
        if (AccountUtil.getUid() <= 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "unsupport login type,do not check fb bind status. ");
            }
            return;
        }
        // Resolved once, like fb, but no upload binding is made; onZaloPermissionChange sets
        // hasUpload itself.
        if (zaloStatus == null) {
            KvoSource moduleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
            if (!(moduleData instanceof PlatformPermissionModuleData)) {
                return;
            }
            zaloStatus = ((PlatformPermissionModuleData) moduleData).zaloState;
            if (zaloStatus != null) {
                Kvo.removeKvoBinding(zaloStatus, this, "onZaloPermissionChange");
                Kvo.addKvoBinding(zaloStatus, this, "onZaloPermissionChange");
            }
        }

        checkZaloPermission();
    }

    private void checkFacebookPermission() {
        // An EXPIRE state is not passed to the module; expired fb is offered to the user as
        // channel prompt 4, which calls authFacebook.
        if (facebookStatus != null && (facebookStatus.permissionState != CheckStatus.EXPIRE)) {
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).facebookPermission(facebookStatus.permissionState);
        } else if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "checkUploadFacebook do not need: " + facebookStatus);
        }
    }

    private void checkZaloPermission() {
        if (zaloStatus != null && (zaloStatus.permissionState != CheckStatus.EXPIRE)) {
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).zaloPermission(zaloStatus.permissionState);
        } else if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "checkUploadZalo do not need: " + zaloStatus);
        }
    }

    private void checkFacebookUpload() {
        // Asks the server only while nothing is uploaded; a successful answer leads to
        // uploadFacebookIfNeeded, and errors are ignored.
        if (facebookStatus != null && !facebookStatus.hasUpload) {
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).checkUploadFb(new INetRespCallback<NetCheckUpload>() {
                @Override
                public void onError(Call call, Exception e, int errno) {
                }

                @Override
                public void onResponse(String jsonStr, BaseResponseBean<NetCheckUpload> wrapBean, int version) {
                    if (wrapBean != null && wrapBean.isSuccess()) {
                        uploadFacebookIfNeeded();
                    }
                }
            });
        }
    }

    /**
     * Unlike the fb and Zalo checks, this one does not require a logged-in uid.
     */
    private void checkContactState() {
        if (contactStatus == null) {
            KvoSource moduleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
            if (!(moduleData instanceof PlatformPermissionModuleData)) {
                return;
            }
            contactStatus = ((PlatformPermissionModuleData) moduleData).contactState;
            if (contactStatus != null) {
                Kvo.removeKvoBinding(contactStatus, this, "onContactPermissionChange");
                Kvo.addKvoBinding(contactStatus, this, "onContactPermissionChange");
            }
        }

        if (contactStatus != null) {
            Kvo.removeKvoBinding(contactStatus, this, "onUploadContactEvent");
            Kvo.addKvoBinding(contactStatus, this, "onUploadContactEvent");
        }

        checkContactPermission();
        checkContactUpload();
    }

    /**
     * 检查权限
     */
    private void checkContactPermission() {
        if (contactStatus != null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "check contact permission");
            }
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).contactPermission(mContext, contactStatus.permissionState);
        }
    }

    /**
     * 检查读取通信录
     */
    private void checkContactUpload() {
        // Runs only before an upload; on success uploadContactsIfNeeded decides from the stored
        // checkNeedUpload whether to upload.
        if (contactStatus != null && !contactStatus.hasUpload) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "checkUploadContact err ");
            }
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).checkUploadContacts(new ICheckNeedUpload() {
                @Override
                public void onSuccess(NetCheckUpload data) {
                    uploadContactsIfNeeded();
                }

                @Override
                public void onError(int code, String msg) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "checkUploadContact err " + code + " msg" + msg);
                    }
                }
            });
        }
    }

    private void checkLocationState() {
        // locationStatus is read again on each call, and both of its bindings are renewed each
        // time.
        KvoSource moduleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
        if (!(moduleData instanceof PlatformPermissionModuleData)) {
            return;
        }
        locationStatus = ((PlatformPermissionModuleData) moduleData).locationState;
        if (locationStatus != null) {
            Kvo.removeKvoBinding(locationStatus, this, "onLocationPermissionChange");
            Kvo.addKvoBinding(locationStatus, this, "onLocationPermissionChange");

            Kvo.removeKvoBinding(locationStatus, this, "onUploadLocationEvent");
            Kvo.addKvoBinding(locationStatus, this, "onUploadLocationEvent");
        }

        //检查获取权限
        ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).locationPermission(mContext);
    }

    /**
     * 请求首页数据
     */
    private void requestHomeData() {
        // Schedules only when no usable policy is current, so a waiting fetch keeps its own
        // timing.
        if (!requestScheduler.hasPendingPolicy()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "load home request data");
            }
            // With prior set, the delay is whatever remains of the 60 s interval since the last
            // request, or 0 once that has passed.
            requestScheduler.schedule(false, true, RequestPolicy.defaultPolicy());
        }
    }

    private void requestHomeDataByStage() {
        // There are three cases. On the first entry of a visit the window does its own first load.
        // Pending retries or new friends fetch now. Otherwise a lazy fetch is queued, unless one
        // is already pending.
        if (firstLoad) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "load home request data first time");
            }
            playWithFriendsWindow.startFirstLoad();
            firstLoad = false;
        } else if (requestScheduler.fbRetryPending || requestScheduler.contactRetryPending
                   || requestScheduler.locationRetryPending
                   || !newFriendUids.isEmpty()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "last time fail to get type data,retry now." +
                               requestScheduler.locationRetryPending + requestScheduler.contactRetryPending + requestScheduler.fbRetryPending);
            }
            // Stack after this call: backoffPolicy under immediatePolicy, so the fetch posts with
            // delay 0 and the 600 s backoff waits beneath it.
            requestScheduler.schedule(true, false, RequestPolicy.backoffPolicy(), RequestPolicy.immediatePolicy());
            // The flags are cleared once the retry fetch is queued; buildItems also clears a flag
            // when data of that type arrives.
            requestScheduler.fbRetryPending = false;
            requestScheduler.contactRetryPending = false;
            requestScheduler.locationRetryPending = false;
        } else if (!requestScheduler.hasPendingPolicy()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "load home request data");
            }
            // lazyPolicy becomes current with backoffPolicy below; with prior set, a request 30 s
            // ago gives a 30 s delay.
            requestScheduler.schedule(false, true, RequestPolicy.backoffPolicy(), RequestPolicy.lazyPolicy());
        }
    }

    /**
     * socket connect
     */
    private void onWsConnected() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "ws connected,has task cache: :" + requestScheduler.hasPendingPolicy());
        }
        // schedule keeps the current policy but posts nothing while the socket is down, so this
        // connect event posts that fetch at once.
        if (requestScheduler.hasPendingPolicy()) {
            requestScheduler.postFetch(0);
        }
    }


    /**
     * 底下列表数据变化
     *
     * @param type 权限类型
     */
    private void reportPermissionChange(int type) {
        // Rebuilds the rows from the module's current findFriendList, because each status decides
        // which channel prompts appear.
        KvoSource permissionKvoSource = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
        PlatformPermissionModuleData data = (PlatformPermissionModuleData) permissionKvoSource;
        buildItems(data.findFriendList);
    }

    private void uploadContactsIfNeeded() {
        // Uploads only when permission is AUTH, the stored server answer asks for an upload, and
        // nothing has been uploaded yet.
        if (contactStatus.permissionState == CheckStatus.AUTH) {
            if (contactStatus.checkNeedUpload != null&&contactStatus.checkNeedUpload.need && !contactStatus.hasUpload) {
                ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).uploadContacts();
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "on contact permission auth ,but " + contactStatus);
                }
            }
        }
    }

    private void uploadFacebookIfNeeded() {
        if (facebookStatus.permissionState == CheckStatus.AUTH) {
            if (facebookStatus.checkNeedUpload != null&&facebookStatus.checkNeedUpload.need && !facebookStatus.hasUpload) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "start to request upload facebook");
                }
                ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).uploadFacebookFriendList();
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "onFacebookPermissionChange ,permission is auth,but checkupload = " + facebookStatus.checkNeedUpload);
                }
            }
        }
    }

    /**
     * check第三方权限变化
     */
    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onFacebookPermissionChange(KvoEventIntent event) {
        // UNCHECK changes are ignored, so an unresolved state does not rebuild the rows.
        if (facebookStatus == null || facebookStatus.permissionState == CheckStatus.UNCHECK) {
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onFacebookPermissionChange ,p:" + facebookStatus.permissionState);
        }
        reportPermissionChange(0);
        // When the stored answer says no upload is needed, checkFacebookUpload asks the server
        // again; in every other case uploadFacebookIfNeeded applies its own tests.
        if (facebookStatus.permissionState == CheckStatus.AUTH
                && facebookStatus.checkNeedUpload != null &&
            !facebookStatus.checkNeedUpload.need) {
            checkFacebookUpload();
        } else {
            uploadFacebookIfNeeded();
        }
    }

    /**
     * contact
     */
    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onContactPermissionChange(KvoEventIntent event) {
        if (contactStatus == null || contactStatus.permissionState == CheckStatus.UNCHECK) {
            return;
        }
        //每种权限变化都会影响状态，所以每次变化都要按type重构chatList数据
        reportPermissionChange(1);
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onContactPermissionChange:" + contactStatus.permissionState);
        }
        //自动上传
        if (contactStatus.permissionState == CheckStatus.AUTH
                && contactStatus.checkNeedUpload != null &&
            !contactStatus.checkNeedUpload.need) {
            checkContactUpload();
        } else {
            uploadContactsIfNeeded();
        }
    }

    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onLocationPermissionChange(KvoEventIntent event) {
        if (locationStatus == null || locationStatus.permissionState == CheckStatus.UNCHECK) {
            return;
        }
        //每种权限变化都会影响状态，所以每次变化都要按type重构chatList数据
        reportPermissionChange(2);
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onLocationPermissionChange:" + locationStatus.permissionState);
        }
        //自动上传
        if (locationStatus.permissionState == CheckStatus.AUTH) {
            LocationHelper.location();
            locationStatus.setValue("hasUpload", true);
        }
    }

    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onZaloPermissionChange(KvoEventIntent event) {
        if (zaloStatus == null || zaloStatus.permissionState == CheckStatus.UNCHECK) {
            return;
        }
        //每种权限变化都会影响状态，所以每次变化都要按type重构chatList数据
        reportPermissionChange(3);
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onZaloPermissionChange:" + zaloStatus.permissionState);
        }
        // Zalo is marked uploaded at once; no upload handler is bound for zaloStatus.
        if (zaloStatus.permissionState == CheckStatus.AUTH) {
            zaloStatus.setValue("hasUpload", true);
        }
    }

    @KvoMethodAnnotation(name = "hasUpload", sourceClass = CheckStatus.class)
    public void onUploadFBEvent(KvoEventIntent event) {
        if (facebookStatus == null) {
            return;
        }
        boolean change = facebookStatus.hasUpload;

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onUploadFBEvent hasUpload:" + change + " hasFastCheck:" + facebookStatus.hasFastCheck);
        }
        // Unlike the contact and location handlers, this one does not stop when hasFastCheck is
        // already set, so every true change schedules again. Policies are pushed in order:
        // typedPolicy(0) becomes current with a 3 s delay, typedRetryPolicy(0) is next, and
        // backoffPolicy is last.
        if (change) {
            facebookStatus.hasFastCheck = true;
            requestScheduler.fbRetryPending = true;
            requestScheduler.schedule(false, false, RequestPolicy.backoffPolicy(), RequestPolicy.typedRetryPolicy(0), RequestPolicy.typedPolicy(0));
        }
    }

    @KvoMethodAnnotation(name = "hasUpload", sourceClass = CheckStatus.class)
    public void onUploadContactEvent(KvoEventIntent event) {
        if (contactStatus == null) {
            return;
        }
        boolean change = contactStatus.hasUpload;

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onUploadContactEvent hasUpload:" + change + " hasFastCheck:" + contactStatus.hasFastCheck);
        }
        if (change) {
            // Once hasFastCheck is set on this status object, later true changes return here
            // without scheduling.
            if (contactStatus.hasFastCheck) {
                return;
            }
            contactStatus.hasFastCheck = true;
            //重新获取更新数据
            requestScheduler.contactRetryPending = true;
            // Same stack as for fb but with source type 1: typedPolicy(1) first after 3 s, then
            // typedRetryPolicy(1), then backoffPolicy.
            requestScheduler.schedule(false, false, RequestPolicy.backoffPolicy(), RequestPolicy.typedRetryPolicy(1), RequestPolicy.typedPolicy(1));
        }
    }

    @KvoMethodAnnotation(name = "hasUpload", sourceClass = CheckStatus.class)
    public void onUploadLocationEvent(KvoEventIntent event) {
        if (locationStatus == null) {
            return;
        }
        boolean change = locationStatus.hasUpload;

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onUploadLocationEvent hasUpload:" + change + " hasFastCheck:" + locationStatus.hasFastCheck);
        }
        if (change) {
            if (locationStatus.hasFastCheck) {
                return;
            }
            locationStatus.hasFastCheck = true;
            //重新获取更新数据
            requestScheduler.locationRetryPending = true;
            // Same stack with source type 2, which buildItems matches against location friends.
            requestScheduler.schedule(false, false, RequestPolicy.backoffPolicy(), RequestPolicy.typedRetryPolicy(2), RequestPolicy.typedPolicy(2));
        }
    }

    @KvoMethodAnnotation(name = "findFriendList", sourceClass = PlatformPermissionModuleData.class,
            thread = 1)
    public void onFindFriendList(KvoEventIntent event) {
        // A missing new value becomes an empty list, which still rebuilds the header and channel
        // rows.
        List<FindFriend> friends = (List<FindFriend>) event.caseNewValue(new ArrayList<>());
        buildItems(friends);
        reportFriendsStats(friends);
    }

    @KvoMethodAnnotation(name = "mNewFriendsUids", sourceClass = NewFriendsData.class)
    public void onNewFriendsUpdate(KvoEventIntent event) {
        // Only insertions are handled. The inserted span runs from range.position to position +
        // length; for example, position 2 and length 1 on [a, b, c] gives [c].
        if (KvoListHelper.getNotifyType(event) != KvoListHelper.KvoListChangeType.KvoEventArg_Type_Insert) {
            return;
        }
        List<Long> newFriends = (List<Long>) event.newValue();
        KvoListHelper.NSRange range = KvoListHelper.getNotifyRange(event);
        List<Long> targets = newFriends.subList(range.position, range.position + range.length);
        if (targets.isEmpty()) {
            return;
        }

        // Each uid is flagged once; one already in newFriendUids is skipped.
        for (Long uid : targets) {
            if (!newFriendUids.contains(uid)) {
                newFriendUids.add(uid);
                //标记新朋友
                onNewFriendUid(uid);
            }
        }
        //处理过的要清除
        ((IFriendServices) ServiceManagerProxy.getService(IFriendServices.class)).clearNewFriends();
    }

    /**
     * Permission prompts for the channel row, rebuilt by buildItems with the Zalo prompt, when
     * present, at index 0, which removeZaloChannel relies on.
     */
    List<ChannelItem> channelItems = new ArrayList<>();

    /**
     * Rebuilds every row from a friend list. Friends are split into type-3 rows, other online rows
     * and other offline rows, and shown in the order online, type 3 sorted by chat session,
     * offline. It also adjusts the scheduler: a friend matching the current typed policy swaps
     * fast polling for backoff, and friends of types 0, 1 and 2 clear the matching retry flag.
     */
    private void buildItems(final List<FindFriend> friends) {
        synchronized (listLock) {
            boolean needAdd = false;
            int online_count = 0;
            List<FriendListItem> hagoFriendItems = new ArrayList<>();
            List<FriendListItem> listItems = new ArrayList<>();
            List<FriendListItem> onlineListItems = new ArrayList<>();
            friendItems = new ArrayList<>();

            if (friends != null && !friends.isEmpty()) {
                UserInfoModule userInfoModule = (UserInfoModule) KvoModuleManager.getModule(UserInfoModule.class);
                // True only while a usable typed policy (sourceType not -1) is current, that is,
                // while a fast fetch after an upload is running.
                boolean hasMatchFastTask = requestScheduler.currentPolicy != null && requestScheduler.currentPolicy.isUsable() && requestScheduler.currentPolicy.sourceType != -1;
                boolean needCheckMatchType = false;
                for (FindFriend item : friends) {
                    if (item.isOnline()) {
                        online_count++;
                    }
                    if (newFriendUids.contains(item.getUid())) {
                        item.setNewFirend(true);
                    } else {
                        item.setNewFirend(false);
                    }
                    RelationInfo relation = ((IRelationService) getServiceManager().getService(IRelationService.class)).getRelationLocal(item.getUid());
                    FriendListItem listItem = new FriendListItem(item, relation);
                    if (item.getType() == 3L) {
                        hagoFriendItems.add(listItem);
                    } else if (!item.isOnline()) {
                        listItems.add(listItem);
                    } else {
                        onlineListItems.add(listItem);
                    }

                    // The first friend of the awaited type sets the flag; later friends skip this
                    // test.
                    if (hasMatchFastTask && !needCheckMatchType && item.getType() == (long) requestScheduler.currentPolicy.sourceType) {
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info(TAG, "has match type data,clear fast request:" + requestScheduler.currentPolicy.sourceType);
                        }
                        needCheckMatchType = true;
                    }
                    //认为请求的结果有更新处理
                    if (item.getType() == 2L) {
                        requestScheduler.locationRetryPending = false;
                    } else if (item.getType() == 1L) {
                        requestScheduler.contactRetryPending = false;
                    } else if (item.getType() == 0L) {
                        requestScheduler.fbRetryPending = false;
                    }
                }
                // schedule clears the stack, so the remaining typed policies are dropped and
                // backoffPolicy becomes current; with prior set, the delay is what is left of 600
                // s since the last request.
                if (needCheckMatchType) {
                    //清除后马上通知更新
                    requestScheduler.schedule(false,true,RequestPolicy.backoffPolicy());
                }

            }
            loadOnlineFriendsLimit();
            KvoSource moduleData = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
            PlatformPermissionModuleData platModel = (PlatformPermissionModuleData) moduleData;
            // needAdd tells requestGuideType whether the invite guide may be chosen: the friend
            // request succeeded and fewer friends are online than the limit, for example limit 5
            // with 3 online gives true.
            if (platModel.friendsListStatus.isSuccess() && online_count < onlineFriendsLimit) {
                needAdd = true;
            } else {
                needAdd = false;
            }


            // Row order: title, invite, the play-together row for test group A, the guide banner,
            // the channel row, then the friends.
            items = new ArrayList<>();
            //标题
            items.add(new TitleItem());

            //邀请好友按钮
            items.add(new InviteItem());

            if (NAB.A.equals(NewABDefine.DISCOVER_PEOPLE_CREAT_GROUP.getTest())) {
                //一起玩
                items.add(new PlayTogetherItem());
                reportPlayTogetherShow();
            }

            // One GuideBannerData is reused across rebuilds, so the asynchronous guide answer can
            // update it after the rows are built.
            if (bannerItem == null) {
                bannerItem = new GuideBannerData();
            }
            items.add(new GuideBannerItem(bannerItem));

            // Acts only once per visit, so needAdd from the visit's first build is the value used.
            requestGuideType(needAdd);


            channelItems.clear();
            if ( RuntimeContext.sIsDebuggable && MLog.isLogLevelBlowInfo()) {
                MLog.info("kestrel","mZaloState.permissionState = " + (zaloStatus == null ? "null" :zaloStatus.permissionState));
            }

            // Prompt numbers added here: 6 Zalo unauthorized, 2 location unauthorized, 1 fb
            // unauthorized, 4 fb expired, 3 contacts unauthorized; onChannelItemClick maps the
            // same numbers to their flows.
            if (AccountUtil.isShowZaloBind()) {
                if (zaloStatus != null && zaloStatus.permissionState == CheckStatus.UNAUTH) {
                    channelItems.add(new ChannelItem(6));
                }
            }

            if (locationStatus != null && locationStatus.permissionState == CheckStatus.UNAUTH) {
                //开启位置权限
                channelItems.add(new ChannelItem(2));
            }
            if (!AccountUtil.hideFacebookBind()) {
                if (facebookStatus != null && facebookStatus.permissionState == CheckStatus.UNAUTH) {
                    //FB
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "guide fb status:" + facebookStatus.permissionState);
                    }
                    channelItems.add(new ChannelItem(1));
                }
                if (facebookStatus != null && facebookStatus.permissionState == CheckStatus.EXPIRE) {
                    //FB过期
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "guide fb status:" + facebookStatus.permissionState);
                    }
                    channelItems.add(new ChannelItem(4));
                }
            }
            if (contactStatus != null && contactStatus.permissionState == CheckStatus.UNAUTH) {
                //通讯录
                channelItems.add(new ChannelItem(3));
            }
            // Only the type-3 rows are reordered; online and offline rows keep the input order.
            sortByChatSession(hagoFriendItems);
            friendItems.addAll(onlineListItems);
            friendItems.addAll(hagoFriendItems);
            friendItems.addAll(listItems);
            ChannelListData itemViewBean = new ChannelListData();
            itemViewBean.setChannels(channelItems);
            itemViewBean.setHasFriends(!FP.empty(friendItems));
            items.add(new ChannelListItem(itemViewBean));
            items.addAll(friendItems);


            IAdService adService = (IAdService) getServiceManager().getService(IAdService.class);
            // -1 means no ad row for slot 4; any other value is the number of friend rows shown
            // before the ad.
            int lineNumber = adService.getAdLineNumber(4);
            if (lineNumber != -1) {
                int size = items.size();
                // The index is the count of non-friend rows plus lineNumber, clamped to 0..size.
                // For example, 5 header rows and 10 friends give size 15; lineNumber 3 gives index
                // 8, after the third friend, and lineNumber 20 is clamped to 15, the end.
                int index = size - friendItems.size() + lineNumber;
                if (index < 0) {
                    index = 0;
                }
                if (size < index) {
                    index = size;
                }
                final AdItem item = new AdItem();
                items.add(index, item);
            }

            // The window is updated on the main thread; hasData is true only for a non-empty
            // friend list.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (playWithFriendsWindow != null) {
                        playWithFriendsWindow.setItems(items);
                        playWithFriendsWindow.setHasData( friends != null && !friends.isEmpty());
                    }
                }
            });
        }
    }

    /**
     * Login type 7 is the value bindZaloOrLogin requests for guests; when the account is already
     * logged in that way, no binding starts.
     */
    private boolean isZaloLogin() {
        return AccountUtil.getUid() > 0 && AccountUtil.getsLoginType() == 7;
    }

    /**
     * 根据chatsession的排序做本地排序
     */
    private void sortByChatSession(List<FriendListItem> list) {
        // Leaves the list untouched until sessions have been delivered, or when there are none.
        if (!chatSessionsLoaded) {
            return;
        }
        if (chatSessions.isEmpty()) {
            return;
        }
        if (list == null) {
            return;
        }
        // Friends with a chat session come first in session order, and the rest follow in their
        // previous order. For example, sessions for uids 7 then 3 and rows [3, 5, 7] give [7, 3,
        // 5]. Each session takes at most one row, the first with that uid.
        List<FriendListItem> temp = new ArrayList<>();
        temp.addAll(list);
        list.clear();
        for (IChatSession chatSession : chatSessions) {
            long uid = chatSession.getUid();
            for (int i = 0; i < temp.size(); i++) {
                FriendListItem bean = temp.get(i);
                if (bean.getModel().friend.getUid() == uid) {
                    list.add(bean);
                    temp.remove(i);
                    break;
                }
            }
        }

        list.addAll(temp);
    }

    //guide item bind facebook/通讯录/开启定位
    @Override
    public void onGuideItemClick(GuideItem item, int position) {
        // Guide rows use their own numbering: 0 fb bind, 3 fb auth, 2 contacts, 1 location.
        if (!throttleAllowed()) {
            return;
        }
        if (item.type == 0) {
            facebookBindFlow();
        } else if (item.type == 3) {
            facebookAuthFlow();
        } else if (item.type == 2) {
            requestContactPermissionFlow();
        } else if (item.type == 1) {
            requestLocationFlow();
        }
    }

    /**
     * Granted or denied, the status is changed through setValue so onLocationPermissionChange
     * rebuilds the rows; the success toast shows only when a status exists.
     */
    private void requestLocationFlow() {
        PermissionHelper.requestLocationPermission(mContext, new IPermissionListener() {
            @Override
            public void onPermissionGranted(@NonNull String[] permissions) {

                if (locationStatus != null) {
                    locationStatus.setValue("permissionState", CheckStatus.AUTH);
                    ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.tips_connect_success), 1);
                }
            }

            @Override
            public void onPermissionDenied(@NonNull String[] permissions) {
                if (locationStatus != null) {
                    locationStatus.setValue("permissionState", CheckStatus.UNAUTH);
                }
            }
        }, true);
    }

    //guide banner，分享/邀请好友
    @Override
    public void onGuideBannerClick(Guide guide, int position) {
        if (!throttleAllowed()) {
            return;
        }
        // Banner numbers differ from guide row numbers: 1 fb bind, 4 fb auth, 3 contacts, 2
        // location, 0 opens the share list.
        if (guide.type == 1) {
            facebookBindFlow();
        } else if (guide.type == 4) {
            facebookAuthFlow();
        } else if(guide.type == 3) {
            requestContactPermissionFlow();
        } else if (guide.type == 2) {
            requestLocationFlow();
        } else if (guide.type == 0) {
            //share
            sendMessage(BaseMsgDef.MSG_SHARE_LIST);
            reportInviteClick();
        }
    }

    @Override
    public void onChannelItemClick(ChannelItem item) {
        // A null item is ignored; type 6 starts the Zalo flow and the other types match the
        // numbers set in buildItems.
        if (item == null) {
            return;
        }
        int type = item.getType();
        if (type == 3) {
            requestContactPermissionFlow();
        } else if (type == 2) {
            requestLocationFlow();
        } else if (type == 1) {
            facebookBindFlow();
        } else if (type == 4) {
            facebookAuthFlow();
        } else if (type == 6) {
            bindZaloOrLogin();
        }
    }

    private void removeZaloChannel() {
        // Removes only index 0 and only when it is the Zalo prompt, which buildItems puts first;
        // the window then refreshes without a full rebuild.
        if (channelItems.size() < 1) {
            return;
        }
        if (channelItems.get(0).getType() == 6) {
            channelItems.remove(0);
            if (playWithFriendsWindow != null) {
                playWithFriendsWindow.refresh();
            }
        }
    }

    private void bindZaloOrLogin() {
        if (isZaloLogin()) {
            return;
        }
        // Guests are sent to login with type 7 and source 6 through the global dispatcher.
        // Logged-in users bind instead, and the prompt is removed on success; cancel and error
        // leave it in place.
        if (AccountUtil.isLoginByGuest()) {
            Message msg = Message.obtain();
            msg.what = BaseMsgDef.MSG_GUEST_LOGIN_WITH_TYPE;
            Bundle bundle = new Bundle();
            bundle.putInt("key_login_type", 7);
            bundle.putInt("key_login_source", 6);
            msg.setData(bundle);
            MsgDispatcher.getInstance().sendMessage(msg);
        } else {
            PlatformPermissionModule module = (PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class);
            module.bindZalo(new IBindThirdPartyAccountCallBack() {
                @Override
                public void onSuccess() {
                    removeZaloChannel();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(int errorCode, Exception e) {

                }
            });
        }
    }

    private void requestContactPermissionFlow() {
        PermissionHelper.requestContactPermission(mContext, new IPermissionListener() {
            @Override
            public void onPermissionGranted(@NonNull String[] permissions) {
                if (contactStatus != null) {
                    contactStatus.setValue("permissionState", CheckStatus.AUTH);
                    ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.tips_connect_success), 1);
                }
            }

            @Override
            public void onPermissionDenied(@NonNull String[] permissions) {
                if (contactStatus != null) {
                    contactStatus.setValue("permissionState", CheckStatus.UNAUTH);
                }
            }
        });
    }

    private void facebookBindFlow() {

        if (facebookStatus == null) {
            return;
        }

        // Guests are sent to login with type 1 and source 5; logged-in users bind when UNAUTH and
        // re-authorize when EXPIRE, and any other state does nothing.
        if (AccountUtil.isLoginByGuest()) {
            Message msg = Message.obtain();
            msg.what = BaseMsgDef.MSG_GUEST_LOGIN_WITH_TYPE;
            Bundle bundle = new Bundle();
            bundle.putInt("key_login_type", 1);
            bundle.putInt("key_login_source", 5);
            msg.setData(bundle);
            sendMessage(msg);
        } else {
            if (facebookStatus.permissionState == CheckStatus.UNAUTH) {
                ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).bindFacebook(facebookBindCallback);
            } else if (facebookStatus.permissionState == CheckStatus.EXPIRE) {
                ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).authFacebook(facebookAuthCallback);
            }
        }
    }

    /**
     * Re-authorizes only an expired status; other states are ignored.
     */
    private void facebookAuthFlow() {
        if (facebookStatus == null) {
            return;
        }

        if (facebookStatus.permissionState == CheckStatus.EXPIRE) {
            ((PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class)).authFacebook(facebookAuthCallback);
        }
    }

    @Override
    public void onSearchClick() {
        if (!throttleAllowed()) {
            return;
        }
        // Opens the search page through a global notification carrying the value 1, then logs the
        // click.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotificationBaseDef.IM_POP_SEARCH_FRIENDS_PAGE, 1));
        reportFindClick();
    }

    @Override
    public void onShareClick(int shareType) {
        if (!throttleAllowed()) {
            return;
        }
        // shareFlag is true only for the first share after an attach; it is sent with the message
        // and then cleared.
        sendMessage(BaseMsgDef.MSG_SHARE_FIND_FRIEND, shareType, 7, shareFlag);
        shareFlag = false;
        reportShareChannel(shareType);
    }


    /**
     * 新朋友更新通知
     * @param uid 新朋友uid
     */
    private void onNewFriendUid(long uid) {
        // Looks up the row for the uid; only a row not yet flagged is refreshed, and the search
        // stops at the first uid match.
        if (friendItems == null) {
            return;
        }
        for (FriendListItem chatFriendItem : friendItems) {
            //查找friendItem
            FindFriend currentFriendBean = chatFriendItem.getModel().friend;
            if (currentFriendBean == null || currentFriendBean.getUid() != uid) {
                continue;
            }
            if (!currentFriendBean.isNewFirend()) {
                currentFriendBean.setNewFirend(true);
                refreshItem(chatFriendItem);
            }
            break;
        }
    }

    private void refreshItem(FriendListItem item) {
        if (items == null || item == null) {
            return;
        }
        // The position is looked up in items, not friendItems, because the window indexes the full
        // row list.
        int index = items.indexOf(item);
        if (index < 0 || index >= items.size()) {
            return;
        }

        if (playWithFriendsWindow != null) {
            playWithFriendsWindow.notifyItemChanged(index);
        }

        refreshNewFriendBadge();
    }

    /**
     * Clears the new flag for a clicked friend; position must be the row's index in items, as the
     * window reported it.
     */
    private void removeNewFriend(FindFriendModel model, int position) {
        if (model == null) {
            return;
        }
        if (model.friend == null) {
            return;
        }
        long uid = model.friend.getUid();
        // Long.valueOf selects remove(Object), so the uid value is removed rather than the element
        // at that index.
        newFriendUids.remove(Long.valueOf(uid));
        model.friend.setNewFirend(false);
        if (playWithFriendsWindow != null) {
            playWithFriendsWindow.notifyItemChanged(position);
        }
    }

    @Override
    public void onFriendItemClick(FindFriendModel model, int position) {
        if (!throttleAllowed()) {
            return;
        }
        // Opens the chat page for the friend with source value 2, logs the click and clears its
        // new flag.
        ImPageSourceData data = new ImPageSourceData(model.friend.getUid(), 2);
        if (ServiceManagerProxy.getService(ImService.class) != null) {
            ( (ImService) ServiceManagerProxy.getService(ImService.class)).openImPage(data);
        }
        reportListClick(model.friend);
        removeNewFriend(model, position);
    }

    @Override
    public void onFriendHeadClick(FindFriendModel model, int position) {
        if (!throttleAllowed()) {
            return;
        }
        ProfileReportBean data = new ProfileReportBean();
        data.setUid(model.friend.getUid());
        data.setShowSource(ProfileReportBean.ShowSource.getPlayWithFriends());
        data.setSource(3);
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.OPEN_USER_NEW_PROFILE, data));
        reportHeadClick(model.friend);
        removeNewFriend(model, position);
    }

    @Override
    public void onOnlineFriendClick(FindFriendModel model,int position) {
        if (!throttleAllowed()) {
            return;
        }
        ImPageSourceData data = new ImPageSourceData(model.friend.getUid(), 2);
        if (ServiceManagerProxy.getService(ImService.class) != null) {
            (( ImService)ServiceManagerProxy.getService(ImService.class)).openImPage(data);
        }
        // Only friends with online status 1 are logged as online clicks; the chat opens either
        // way.
        if (model.friend.getOnlineStatus() == 1) {
            reportOnlineFriendClick(model.friend);
        }
        removeNewFriend(model, position);
    }

    @Override
    public void onRefreshRequest() {
        // During the first load the lazy fetch is posted at once; afterwards immediatePolicy
        // restarts fetching with no delay, with backoff beneath it.
        if (firstLoad) {
            requestScheduler.schedule(true, false, RequestPolicy.backoffPolicy(), RequestPolicy.lazyPolicy());
        } else {
            //重新触发请求，还原时间间隔
            requestScheduler.schedule(false, false, RequestPolicy.backoffPolicy(), RequestPolicy.immediatePolicy());
        }
    }

    @Override
    public void onPopToggle(boolean isOpen) {
        // Stores the banner state statically so later banners open the same way, and logs 1 for
        // open and 2 for closed.
        popOpened = isOpen;
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223").put("function_id", "click_pop").put("pop_open_type", isOpen ? "1" : "2"));
    }

    @Override
    public void onGameWithFriendClick() {
        sendMessage(MsgGameDefProvider.SELECT_SAMESCREEN);
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223").put("function_id", "game_with_friend"));
    }

    @Override
    public void onCreateGroupClick() {
        // Starts channel creation with an empty string and the PLAY_WITH_FRIENDS origin, then logs
        // the click.
        CreateChannelParams params = CreateChannelParams.obtain("", CreateChannelParams.From.PLAY_WITH_FRIENDS);
        ChannelCreatorControllerEnter.INSTANCE.go(params, true);
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023771").put("function_id", "discover_people_play_together_click"));
    }

    @Override
    public List<BaseShareChannel> getShareChannels() {
        // Asks the share service for the channels of this page.
        IIntlShareService shareService = (IIntlShareService) getServiceManager().getService(IIntlShareService.class);
        return shareService.getChannelsByPage(this);
    }

    /**
     * Scrolls to the first friend row that is flagged new and not yet viewed; nothing happens when
     * there is none.
     */
    public void scrollToFirstNewFriend() {
        if (items == null || friendItems == null) {
            return;
        }
        FriendListItem targetItem = null;
        for (FriendListItem friendItem : friendItems) {
            FindFriendModel model = friendItem.getModel();
            if (model == null || model.viewed) {
                continue;
            }
            if (model.friend.isNewFirend()) {
                targetItem = friendItem;
                break;
            }
        }
        if (targetItem == null) {
            return;
        }
        int index = items.indexOf(targetItem);
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (playWithFriendsWindow != null) {
            playWithFriendsWindow.scrollToPosition(index);
        }
    }

    public void refreshNewFriendBadge() {
        // The tip shows exactly when hasUnseenNewFriend finds a flagged row not yet viewed.
        if (playWithFriendsWindow != null) {
            playWithFriendsWindow.showNewFriendTip(hasUnseenNewFriend());
        }
    }

    @Override
    public void onFirstVisibleChanged(int firstVisibleChild) {
        if (friendItems == null || items == null) {
            return;
        }
        // Every row above the friends counts as head. For example, 5 head rows and first visible 7
        // give friendIndex 2, so friends 0 to 2 are marked viewed. A first visible position inside
        // the head changes nothing.
        int headCount = items.size() - friendItems.size();
        if (firstVisibleChild < headCount) {
            return;
        }
        int friendIndex = firstVisibleChild - headCount;
        for (int i = 0; i <= friendIndex && i < friendItems.size(); i++) {
            FindFriendModel friendItem = friendItems.get(i).getModel();
            friendItem.viewed = true;
        }
        refreshNewFriendBadge();
    }

    @Override
    public void onLoadAd(final ViewGroup container, ViewGroup adParent) {
        // Loads slot 4 into adParent. On success the container grows to full width and wrapped
        // height; when the user closes the ad it shrinks to 0 by 0 and takes no space.
        IAdService service = (IAdService) getServiceManager().getService(IAdService.class);
        service.loadAd(4, adParent, new IAdCallback() {
            @Override
            public void onAdLoadSuccess(AdEntity adEntity) {
                if (container != null) {
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    container.setLayoutParams(lp);
                    container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errorCode, String reason) {

            }

            @Override
            public void onAdClickClose() {
                super.onAdClickClose();
                if (container != null) {
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    lp.width = 0;
                    lp.height = 0;
                    container.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * False when there are no rows or no new uids; otherwise true if any row not yet viewed still
     * carries the new flag, scanning from the end.
     */
    public boolean hasUnseenNewFriend() {
        if (friendItems == null || friendItems.isEmpty()) {
            return false;
        }
        if (newFriendUids.isEmpty()) {
            return false;
        }
        for (int i = friendItems.size() - 1; i >= 0; i--) {
            FriendListItem friendItem = friendItems.get(i);
            FindFriendModel model = friendItem.getModel();
            if (model == null || model.viewed) {
                continue;
            }
            if (model.friend.isNewFirend()) {
                return true;
            }
        }
        return false;
    }

    private boolean isWindowTop() {
        // Tests identity with the window manager's current window, so this window counts as not on
        // top while another covers it.
        return playWithFriendsWindow != null && mWindowMgr.getCurrentWindow() == playWithFriendsWindow;
    }

    @Override
    public void onNetworkUnavailable() {
        // The scheduler calls this from whatever thread runs schedule, so the toast is posted to
        // the main thread, and only while this window is showing.
        if (!isWindowTop()) {
            return;
        }

        //toast提示
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                //弹提醒
                ToastUtils.showToast(mContext, R.string.check_network_and_retry, 0);
            }
        });
    }


    /**
     * Keeps a stack of RequestPolicy entries. Each schedule call replaces the whole stack: the
     * last usable policy passed becomes currentPolicy, and the earlier ones wait beneath it in
     * reverse order. A single fetchTask runnable is reused for every post. The three retry flags
     * mark sources whose upload finished but whose data has not yet shown up in buildItems.
     */
    static class FastRequestScheduler {

        /**
         * resetScheduler puts this back to 0; while it is 0, prior scheduling sees the whole epoch
         * time as elapsed and posts at once.
         */
        long lastRequestTime = 0;
        Stack<RequestPolicy> policyStack = new Stack<>();
        RequestPolicy currentPolicy;
        /**
         * Guards the stack and currentPolicy; postFetch synchronizes on the scheduler object
         * instead.
         */
        final Object lock = new Object();
        ErrorCallback controller;
        private boolean fbRetryPending;
        private boolean contactRetryPending;
        private boolean locationRetryPending;

        FastRequestScheduler(ErrorCallback callback) {
            controller = callback;
        }

        // The fetch is the loader FetchTask: it loads the friends, consumes a retry and chains the policies.
        private Runnable fetchTask = new FetchTask(this);

        /**
         * Example: schedule(false, false, backoff, typedRetry(1), typed(1)) pushes all three,
         * takes typed(1) as current and, with neither flag set, posts after its full 3 s.
         */
        void schedule(boolean immediately, boolean prior, RequestPolicy... policies) {
            synchronized (lock) {
                cancelPending();
                if (policies == null || policies.length == 0) {
                    return;
                }
                // Null or unusable policies are skipped and never reach the stack.
                for (RequestPolicy item : policies) {
                    if (item != null && item.isUsable()) {
                        policyStack.push(item);
                    }
                }
                currentPolicy = policyStack.pop();
                if (currentPolicy == null) {
                    return;
                }
                // While the socket is down nothing is posted, but currentPolicy stays, and
                // onWsConnected posts it later; the error callback fires only when the device has
                // no network at all.
                if (!ProtoManager.getInstance().isWSConnected()) {
                    if (controller != null && !NetworkUtils.isNetworkAvailable(RuntimeContext.sApplicationContext)) {
                        controller.onNetworkUnavailable();
                    }
                    return;
                }
                if (immediately) {
                    postFetch(0);
                } else if (prior) {
                    // Example: with a 60 s interval, a last request 20 s ago gives a 40 s delay
                    // and one 70 s ago gives 0.
                    long difTime = System.currentTimeMillis() - lastRequestTime;
                    if (difTime > currentPolicy.intervalMs) {
                        postFetch(0);
                    } else {
                        postFetch(currentPolicy.intervalMs - difTime);
                    }
                } else {
                    postFetch(currentPolicy.intervalMs);
                }
            }
        }

        /**
         * Also used on window detach; it clears the stack and cancels the queued fetch but keeps
         * lastRequestTime.
         */
        private void cancelPending() {
            currentPolicy = null;
            policyStack.clear();
            YYTaskExecutor.removeTask(fetchTask);
        }

        /**
         * Also writes the outer static firstLoad, so every controller treats its next load as a
         * first load.
         */
        private void resetScheduler() {
            lastRequestTime = 0;
            firstLoad = true;
            cancelPending();
        }

        /**
         * Removes the queued task before posting, so the new delay replaces the old one instead of
         * adding a second fetch.
         */
        synchronized void postFetch(long delay) {
            YYTaskExecutor.removeTask(fetchTask);
            YYTaskExecutor.execute(fetchTask, delay);
        }

        /**
         * A current policy that consumeRetry has used up no longer counts as pending.
         */
        boolean hasPendingPolicy() {
            synchronized (lock) {
                return currentPolicy != null && currentPolicy.isUsable();
            }
        }
    }

    /**
     * One fetch plan: a wait in intervalMs, a number of allowed uses (-1 unlimited), a maxCount
     * that must stay positive, and an optional source type.
     */
    static class RequestPolicy {
        //需要请求的间隔
        long intervalMs; //间隔
        private int retriesLeft;
        /**
         * -1 for untyped policies; typed ones carry the friend type that buildItems compares with
         * item.getType().
         */
        int sourceType = -1;
        int maxCount;

        /**
         * Factory values: default 60 s, 1 use, maxCount 30; backoff 600 s, unlimited; typed 3 s, 1
         * use; typed retry 3 s, 4 uses; lazy 60 s, 1 use; immediate 0 s, 1 use. All but default
         * have maxCount 60.
         */
        static FindFriendController.RequestPolicy defaultPolicy() {
            return new FindFriendController.RequestPolicy(60 * 1000, 1, 30);
        }

        static FindFriendController.RequestPolicy backoffPolicy() {
            return new FindFriendController.RequestPolicy(600 * 1000, -1, 60);
        }

        static FindFriendController.RequestPolicy typedPolicy(int sourceType) {
            return new FindFriendController.RequestPolicy(3 * 1000, 1, 60, sourceType);
        }

        static FindFriendController.RequestPolicy typedRetryPolicy(int sourceType) {
            return new FindFriendController.RequestPolicy(3 * 1000, 4, 60, sourceType);
        }

        static FindFriendController.RequestPolicy lazyPolicy() {
            return new FindFriendController.RequestPolicy(60 * 1000, 1, 60);
        }

        static FindFriendController.RequestPolicy immediatePolicy() {
            return new FindFriendController.RequestPolicy(0, 1, 60);
        }


        RequestPolicy(long interval, int retryLeft, int maxCount) {
            this.intervalMs = interval;
            this.retriesLeft = retryLeft;
            this.maxCount = maxCount;
        }

        RequestPolicy(long interval, int retryLeft, int maxCount, int sourceType) {
            this.intervalMs = interval;
            this.retriesLeft = retryLeft;
            this.maxCount = maxCount;
            this.sourceType = sourceType;
        }

        /**
         * Example: typedRetryPolicy starts at 4 and reaches 0 after four consumeRetry calls, after
         * which it is unusable; backoffPolicy, at -1, stays usable.
         */
        public boolean isUsable() {
            // -1 表示不限次数
            return (retriesLeft == -1 || retriesLeft > 0) && maxCount > 0 && intervalMs >= 0;
        }

        /**
         * Unlimited policies keep -1; all others lose one use per call.
         */
        public void consumeRetry() {
            if (retriesLeft != -1) {
                retriesLeft--;
            }
        }
    }

    /**
     * Success sets the status to AUTH, which fires onFacebookPermissionChange to rebuild and
     * upload; an expired-auth error opens the switch-account dialog instead of a toast.
     */
    private IThirdPartyAuthorizationCallBack facebookAuthCallback = new IThirdPartyAuthorizationCallBack() {
        @Override
        public void onSuccess() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onFaceBookAuth succsess");
            }
            if (facebookStatus == null) {
                return;
            }
            facebookStatus.setValue("permissionState", CheckStatus.AUTH);

            ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.tips_connect_success), 1);
        }

        @Override
        public void onCancel() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onFaceBookAuth onCancel");
            }

            ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.tips_connect_success), 1);
        }

        @Override
        public void onError(int errorCode, Exception e) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onError errocode:" + errorCode + "    e:" + e);
            }

            if (errorCode == IThirdPartyAuthorizationCallBack.ERROR_AUTH_EXPIRE) {
                showSwitchAccountDialog();
            } else {
                ToastUtils.showToast(mContext, ResourceUtils.getString(R.string.tips_connection_field), 1);
            }
        }
    };

    /**
     * Success sets AUTH just as the auth callback does; each bind error code has its own toast,
     * and ERROR_AUTH_EXPIRE opens the switch-account dialog.
     */
    private IBindThirdPartyAccountCallBack facebookBindCallback = new IBindThirdPartyAccountCallBack() {
        @Override
        public void onSuccess() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onFaceBookBind succsess");
            }
            if (facebookStatus == null) {
                return;
            }
            facebookStatus.setValue("permissionState", CheckStatus.AUTH);

            ToastUtils.showToast(mContext, com.yy.im.R.string.bind_success_facebook, Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onFaceBookBind onCancel");
            }
            ToastUtils.showToast(mContext, com.yy.im.R.string.bind_cancel_facebook, Toast.LENGTH_SHORT);

        }

        @Override
        public void onError(int errorCode, Exception e) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onError errocode:" + errorCode + "    e:" + e);
            }
            if (errorCode == IBindThirdPartyAccountCallBack.ERROR_ACCOUNT_HAS_BIND_OTHER) {
                ToastUtils.showToast(mContext, com.yy.im.R.string.bind_oher_account_facebook, Toast.LENGTH_SHORT);

            } else if (errorCode == IBindThirdPartyAccountCallBack.ERROR_BIND_REPEATEDLY) {
                ToastUtils.showToast(mContext, com.yy.im.R.string.bind_repeat_facebook, Toast.LENGTH_SHORT);
            } else if (errorCode == IBindThirdPartyAccountCallBack.ERROR_SOCIAL_LINE_ACCOUNT_HAS_USED) {
                ToastUtils.showToast(mContext, com.yy.im.R.string.bind_other_account_hago_facebook, Toast.LENGTH_SHORT);
            } else if (errorCode == IBindThirdPartyAccountCallBack.ERROR_AUTH_EXPIRE) {
                showSwitchAccountDialog();
            } else {
                ToastUtils.showToast(mContext, com.yy.im.R.string.bind_filed_facebook, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Confirming runs authFacebook again with facebookAuthCallback; cancelling does nothing.
     */
    final void showSwitchAccountDialog() {

        DialogLinkManager dialogLinkManager = new DialogLinkManager(mContext);

        dialogLinkManager.showDialog(new OkCancelDialog(ResourceUtils.getString(R.string.facebook_switch_account),
                ResourceUtils.getString(com.yy.appbase.R.string.contact_dialog_ok),
                ResourceUtils.getString(com.yy.appbase.R.string.contact_dialog_cancel), true,
                new SimpleOkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        super.onOk();

                        PlatformPermissionModule module = (PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class);
                        module.authFacebook(facebookAuthCallback);
                    }
                }));
    }

    private boolean throttleAllowed(){
        boolean launch = false;
        long currentTime = System.currentTimeMillis();
        // Math.abs also lets a click through when the clock moved back by more than the gap. For
        // example, with clicks at 1000 and 1200 ms the second is refused and lastActionTime stays
        // 1000, so a click at 1301 is accepted.
        if (Math.abs(currentTime - lastActionTime) > MIN_CLICK_DELAY_TIME) {
            lastActionTime = currentTime;
            launch = true;
        }
        return launch;
    }

    private void reportFunctionClick(String functionId) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223").put("page_id", "find_friends").put("function_id",functionId));
    }

    private void reportPlayTogetherShow() {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023771").put("function_id", "discover_people_play_together_show"));
    }

    private void reportOnlineFriendClick(FindFriend item) {
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223")
                .put("page_id", "find_friends").put("function_id", "online_friends_click")
                .put("friend_type", friendTypeJson(item))
                .put("uid", String.valueOf(item.getUid()))
        );
    }


    /**
     * Maps type to source: 0 fb, 1 contacts, 2 nearby, 5 inviter, 6 invitee, anything else
     * hago_friend. For example, type 1 with online status 1 and bHagoFriend 0 gives
     * {"source":"contacts","online":1,"add_flag":0}; a null friend gives an empty string.
     */
    private String friendTypeJson(FindFriend item) {
        if (item == null) {
            return"" ;
        }
        JsonObject json = new JsonObject();
        long type = item.getType();
        String typeDesc = type == 0 ? "fb" :
                type == 1 ? "contacts" :
                type == 2 ? "nearby" : "hago_friend";
        if (type == 5) {
            typeDesc = "inviter";
        }
        if (type == 6) {
            typeDesc = "invitee";
        }
        json.addProperty("source", typeDesc);
        json.addProperty("online", item.getOnlineStatus() == 1 ? 1 : 0);
        json.addProperty("add_flag", item.getbHagoFriend() == 1 ? 1 : 0);
        return json.toString();
    }



    /**
     * guideRequested limits requestGuideType to once per visit; bannerItem outlives detach and is
     * updated in place by each answer.
     */
    private boolean guideRequested;
    private GuideBannerData bannerItem;

    /**
     * Picks the guide from the server's type: 1 is the PK guide and 2 the single-game guide.
     * Otherwise it shows the first-entry guide while enterTimes is below 3, then the invite guide
     * when needShowMore is set, else it hides the banner. guideType keeps the choice for
     * reportPopType; errors leave the banner unchanged.
     */
    private void requestGuideType(boolean needShowMore) {
        if (guideRequested) {
            return;
        }
        guideRequested = true;
        ((IUserInfoService) getServiceManager().getService(IUserInfoService.class)).getFindFriendGuideType(AccountUtil.getUid(), new OnGetGuideTypeCallback() {
            @Override
            public void onGetGuideTypeSuccess(int type) {

                if (bannerItem == null) {
                    return;
                }
                if (type == 1) {
                    guideType = 1;
                    //pk引导
                    bannerItem.setOpened(popOpened);
                    bannerItem.setShow(true);
                    bannerItem.setContent(ResourceUtils.getString(R.string.tips_share_pk_game_guide));
                } else if (type == 2) {
                    guideType = 2;
                    //单机引导
                    bannerItem.setShow(true);
                    bannerItem.setOpened(popOpened);
                    bannerItem.setContent(ResourceUtils.getString(R.string.tips_share_single_game_guide));
                } else if (enterTimes < 3) {
                    guideType = 3;
                    //首页引导
                    bannerItem.setOpened(popOpened);
                    bannerItem.setShow(true);
                    bannerItem.setContent(ResourceUtils.getString(R.string.face_pk_guide));
                } else if (needShowMore) {
                    guideType = 4;
                    bannerItem.setShow(true);
                    bannerItem.setOpened(popOpened);
                    bannerItem.setContent(ResourceUtils.getString(R.string.invite_friends_guide));
                } else {
                    guideType = 0;
                    //不显示
                    bannerItem.setShow(false);
                }

                // The banner object is already in the row list, so a refresh is enough to show the
                // change.
                if (playWithFriendsWindow != null) {
                    playWithFriendsWindow.refresh();
                }
                reportPopType(guideType);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponseError(int code, String message, String cause) {

            }
        });
    }


    private void reportFindClick() {
        reportFunctionClick("friends_find_click");

    }

    private void reportListClick(FindFriend item) {
        if (item == null) {
            return;
        }
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223")
                .put("page_id", "find_friends").put("function_id", "list_click")
                .put("friend_type", friendTypeJson(item))
                .put("uid", String.valueOf(item.getUid()))
        );

    }

    private void reportHeadClick(FindFriend item) {
        if (item == null) {
            return;
        }
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223")
                .put("page_id", "find_friends").put("function_id", "head_click")
                .put("friend_type", friendTypeJson(item))
                .put("uid", String.valueOf(item.getUid()))
        );

    }

    private void reportInviteClick() {
        reportFunctionClick("invite_click");
    }

    private void reportHaveAddFriends() {
        reportFunctionClick("have_add_friends");
    }

    private void reportShareChannel(int shareType) {
        // Share type 11 logs its own function id without a channel; other types are logged only
        // when ShareChannelIdDef returns a non-empty channel.
        if (shareType == 11) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023801").put("function_id","3").put("page_id","7"));
            return;
        }
        String channel = ShareChannelIdDef.getReportChannel(shareType);
        if (StringUtils.isNotEmpty(channel)) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023801").put("function_id","1").put("page_id","7").put("share_channel",channel));
        }
    }

    public String getPageName() {
        return "new_play_with_friends";
    }


    /**
     * Maps guideType to pop_type: 0 to 1, 1 to 4, 2 to 5, 3 to 3, 4 to 2; any other value leaves
     * -1 and nothing is logged.
     */
    private void reportPopType(int guideType) {
        int type =-1;
        switch (guideType) {
            case 0:
                //普通邀请
                type = 1;
                break;
            case 1:
                //引导邀请pk
                type = 4;
                break;
            case 2:
                //引导邀请多人游戏
                type = 5;
                break;
            case 3:
                //引导突破3个引导角色
                type = 3;
                break;
            case 4:
                //轻度文案
                type = 2;
                break;
        }
        if (type > 0) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223").put("page_id", "find_friends").put("pop_type", ""+ type));
        }

    }

    /**
     * A null list counts as empty; the copy lets the counting run in a background task apart from
     * the caller's list.
     */
    private void reportFriendsStats(List<FindFriend> findFriends) {
        if (findFriends == null) {
            findFriends = new ArrayList<>();
        }
        final ArrayList<FindFriend> friendsCopy = new ArrayList<>(findFriends);
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int fb_online = 0;
                int contact_online = 0;
                int nearby_online = 0;
                int hago_online = 0;
                int fb_offline = 0;
                int contact_offline = 0;

                int newFriendNum = 0;
                int hagoFriend = 0;
                if (friendsCopy != null && !friendsCopy.isEmpty()) {
                    for (FindFriend friend : friendsCopy) {
                        // Until a friend with bHagoFriend 0 is seen, reportHaveAddFriends runs
                        // once per friend; for example, values [1, 1, 0, 1] give three reports,
                        // and after that hagoFriend stays 1.
                        if (hagoFriend == 0) {
                            hagoFriend = friend.getbHagoFriend() == 0 ? 1 : 0;
                            reportHaveAddFriends();
                        }
                        long type = friend.getType();
                        boolean isOnline = friend.getOnlineStatus() == 1;
                        // Fb and contact friends are counted both online and offline; nearby and
                        // type-3 friends only when online; other types are not counted.
                        if (type == 0) {
                            if (isOnline) {
                                fb_online += 1;
                            } else {
                                fb_offline += 1;
                            }
                        } else if (type == 1) {
                            if (isOnline) {
                                contact_online += 1;
                            } else {
                                contact_offline += 1;
                            }
                        } else if (type == 2 && isOnline) {
                            nearby_online += 1;
                        } else if (type == 3 && isOnline) {
                            hago_online +=1;
                        }
                        if (friend.isNewFirend()) {
                            newFriendNum += 1;
                        }
                    }
                }
                // A source counts as bound or authorized when the stored server answer needs no
                // upload or permission is AUTH; location looks only at permission. These fields
                // are read from the background task.
                boolean bindFB = (facebookStatus != null) && (
                    (facebookStatus.checkNeedUpload != null && !facebookStatus.checkNeedUpload.need)
                            || facebookStatus.permissionState == CheckStatus.AUTH);
                boolean authAddressBook = contactStatus != null && (
                    (contactStatus.checkNeedUpload != null && !contactStatus.checkNeedUpload.need) 
                            || contactStatus.permissionState == CheckStatus.AUTH);
                boolean authGPS = locationStatus != null && locationStatus.permissionState == CheckStatus.AUTH;


                JsonObject jo_friends_num = new JsonObject();
                jo_friends_num.addProperty("fb_online", fb_online);
                jo_friends_num.addProperty("contact_online", contact_online);
                jo_friends_num.addProperty("nearby_online", nearby_online);
                jo_friends_num.addProperty("hago_online", hago_online);
                jo_friends_num.addProperty("fb_offline", fb_offline);
                jo_friends_num.addProperty("contact_offline", contact_offline);
                jo_friends_num.addProperty("new_friend", newFriendNum);

                JsonObject jo_state_id = new JsonObject();
                jo_state_id.addProperty("bind_fb", bindFB ? 1 : 0);
                jo_state_id.addProperty("auth_contact", authAddressBook ? 1 : 0);
                jo_state_id.addProperty("auth_location", authGPS ? 1 : 0);


                String func = jo_state_id.toString();
                String friendsNumStr = jo_friends_num.toString();
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "report data func:" + func + " friendsNum:" + friendsNumStr);
                }
                // One show event per list change carries both JSON strings.
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20025223")
                        .put("page_id","find_friends").put("state_id",func)
                        .put("friends_num",friendsNumStr).put("function_id","show"));
            }
        });


    }
}
