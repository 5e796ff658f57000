/*
 * Drives the chat list screen by copying the IM module's normal chat sessions into a filtered list
 * and tracking four integer states (Facebook, session list, contacts, Zalo), which are merged into
 * one SessionDataState snapshot for the view. The Facebook and Zalo states come from KVO bindings
 * on the platform permission module's CheckStatus objects; onWindowShow makes these bindings and
 * onWindowHide removes them. When the Facebook state becomes 3, Facebook friends are loaded into
 * the search-friend list. The contact state comes from permission checks whose results are posted
 * to the main thread. Add-friend notifications and clicks lead to follow requests through the
 * relation service, and each follow is followed by analytics and a push-permission prompt.
 */
package com.yy.im.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.appsflyer.AppsFlyerEvent;
import com.yy.appbase.appsflyer.AppsFlyerHelper;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.moduledata.PlatformPermissionModuleData;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.appbase.permission.helper.IPermissionListener;
import com.yy.appbase.permission.helper.PermissionHelper;
import com.yy.appbase.push.tips.PushPermissionTipManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.env.RuntimeContext;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.event.kvo.KvoSource;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.IQueueTaskExecutor;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.SharedPreferencesUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.emotion.base.emoji.EmojiManager;
import com.yy.hiyo.im.ContactUtils;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.base.IFBService;
import com.yy.hiyo.im.base.OnGetFbFriendWithoutContactCallback;
import com.yy.hiyo.im.base.SuggestFriendData;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.hiyo.login.base.stat.ZaloStat;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.im.ImModuleData;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.model.BbsNoticeSession;
import com.yy.im.model.ChatSession;
import com.yy.im.model.SearchFriend;
import com.yy.im.model.StrangerEntranceSession;
import com.yy.im.session.presenter.ChatSessionManager;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.List;

import net.ihago.bbs.srv.mgr.PostsNotice;
import net.ihago.room.srv.follow.EPath;

public class ChatSessionViewModel extends BizViewModel {

    /**
     * These are the CheckStatus codes themselves, so the Zalo state holds raw CheckStatus values,
     * while the Facebook state uses this class's own codes 1 to 4.
     */
    public static final int unauthState = CheckStatus.UNAUTH;
    public static final int authState = CheckStatus.AUTH;
    /**
     * These hold the status objects bound in bindFacebookPermission and bindZaloPermission, so
     * that onWindowHide can remove the same bindings later.
     */
    private CheckStatus facebookStatus = null;
    private CheckStatus zaloStatus = null;
    StateChangeCallback stateListener;

    /**
     * Immutable-by-use snapshot of the four state LiveData values that is published through
     * sessionDataStateLiveData; a new instance is built on every change rather than mutating the
     * current one.
     */
    public static class SessionDataState {
        public int fbState;
        public int sessionState;
        public int contactState;
        public int zaloState;

        public SessionDataState(int fbState, int sessionState, int contactState, int zaloState) {
            this.fbState = fbState;
            this.sessionState = sessionState;
            this.contactState = contactState;
            this.zaloState = zaloState;
        }

        @Override
        public String toString() {
            return "SessionDataState{" +
                "mFbState=" + fbState +
                ", mSessionState=" + sessionState +
                ", mContactState=" + contactState +
                ", mZaloState=" + zaloState +
                '}';
        }
    }

    /**
     * Receives the session list with expired entries dropped and any stranger entrance moved to
     * the front.
     */
    private final MutableLiveData<List<ChatSession>> chatSessionsLiveData = new MutableLiveData<>();
    private PostsNotice postsNotice;
    private MutableLiveData<List<SearchFriend>> searchFriendsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<SearchFriend>> suggestFriendsLiveData = new MutableLiveData<>();
    /**
     * Facebook state values seen in this class: 1 is the initial or reset value, 2 is
     * unauthorised, 3 is authorised, and 4 is expired or error 101.
     */
    private MutableLiveData<Integer> fbStateLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> sessionStateLiveData = new MutableLiveData<>();
    /**
     * Contact state: 0 is the initial value, 1 means permission is missing, and 2 means permission
     * is granted; it is written from here and from ContactCheckCallback.
     */
    MutableLiveData<Integer> contactStateLiveData = new MediatorLiveData<>();
    private MutableLiveData<Integer> zaloStateLiveData = new MediatorLiveData<>();
    private MediatorLiveData<SessionDataState> sessionDataStateLiveData = new MediatorLiveData<>();
    /**
     * This flag is computed from the "chats" preferences in initContactClosedState and is set to
     * true by onCloseContactTipsClick.
     */
    public ObservableField<Boolean> contactClosed = new ObservableField<>(false);
    public ObservableBoolean suggestFriendVisible = new ObservableBoolean(true);
    /**
     * Caches the last value read in isSuggestFriendDue.
     */
    private long nextSuggestOpenTime = 0;
    /**
     * Starts with chat_tips2 and is replaced by chat_contact_tips2 the first time
     * updateSessionDataState republishes.
     */
    public ObservableField<String> contactTips = new ObservableField<>(ResourceUtils.getString(R.string.chat_tips2));
    public static long nextPromptTime = 0;

    private IQueueTaskExecutor queueExecutor = YYTaskExecutor.createAQueueExcuter();

    /**
     * These are kept so that onCleared can remove the forever observer from the same module's
     * LiveData.
     */
    private ImModule observedImModule;
    private Observer<List<ChatSession>> normalSessionsObserver;

    public MutableLiveData<List<SearchFriend>> getSuggestFriendsLiveData() {
        return suggestFriendsLiveData;
    }

    public MutableLiveData<SessionDataState> getSessionDataStateLiveData() {
        return sessionDataStateLiveData;
    }

    public MutableLiveData<List<ChatSession>> getChatSessionsLiveData() {
        return chatSessionsLiveData;
    }

    public MutableLiveData<List<SearchFriend>> getSearchFriendsLiveData() {
        return searchFriendsLiveData;
    }

    /**
     * The order of the steps matters: every state LiveData gets a value before the mediator
     * sources are added, because updateSessionDataState unboxes all four values and would fail on
     * null.
     */
    public ChatSessionViewModel(@NonNull Application application) {
        super(application);
        // Notifications with this id reach notify below, which sends them to the follow paths.
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.ChatNotificationDef.IM_ADD_FRIENDS, this);


        fbStateLiveData.setValue(1);
        zaloStateLiveData.setValue(0);
        sessionStateLiveData.setValue(0);
        contactStateLiveData.setValue(0);

        // The IM module cannot be read until the KVO environment is initialised, so observation is
        // deferred to the init callback when needed.
        if (KvoModuleManager.isKvoInitEnved()) {
            observeNormalChatSessions();
        } else {
            KvoModuleManager.addInitEnvCallback(new KvoModuleManager.InitEnvCallback() {
                @Override
                public void onInitEnv() {
                    observeNormalChatSessions();
                }
            });
        }

        // This is a forever observer: each change of the Facebook state either starts a friend
        // load (3) or empties the search list (2 or 4); the value 1 does nothing.
        fbStateLiveData.observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer == null) {
                    return;
                }

                if (integer == 3) {
                    loadFacebookFriends();
                } else if (integer == 2 || integer == 4) {
                    searchFriendsLiveData.setValue(new ArrayList<SearchFriend>());
                }
            }
        });

        // Each of the four sources funnels into updateSessionDataState, which publishes a new
        // snapshot only when some value differs from the current one.
        sessionDataStateLiveData.addSource(sessionStateLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                updateSessionDataState();
            }
        });

        sessionDataStateLiveData.addSource(fbStateLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                updateSessionDataState();
            }
        });

        sessionDataStateLiveData.addSource(contactStateLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                updateSessionDataState();
            }
        });

        sessionDataStateLiveData.addSource(zaloStateLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                MLog.error("vanda", "mSessionDataState mZaloState = " + integer);
                updateSessionDataState();
            }
        });

        // The contact-tips flag and emoji data are initialised last, after all LiveData wiring is
        // in place.
        initContactClosedState();
        initEmojiManager();
    }

    /**
     * The sessions list gains or refreshes the notice row, and then a fresh snapshot is published
     * without the change check that updateSessionDataState does, so observers are notified even
     * when none of the four states changed.
     */
    public void updatePostsNotice(final PostsNotice postsNotice) {
        this.postsNotice = postsNotice;
        // The notice's row, as BbsNoticeSessionPresenter's SessionBean gives it.
        ChatSessionManager.addOrUpdateSession(new BbsNoticeSession(postsNotice));
        // Unboxing here relies on all four state LiveData values being non-null, which the
        // constructor ensures.
        SessionDataState sessionDataState = new SessionDataState(
            fbStateLiveData.getValue(),
            sessionStateLiveData.getValue(),
            contactStateLiveData.getValue(),
            zaloStateLiveData.getValue()
        );

        sessionDataStateLiveData.setValue(sessionDataState);
    }


    /**
     * This does nothing when the IM module is not available, and in that case chatSessionsLiveData
     * is never fed.
     */
    private void observeNormalChatSessions() {
        ImModule imModule = (ImModule) KvoModuleManager.getModule(ImModule.class);
        if (imModule != null) {
            observedImModule = imModule;
            // Example trace: input [A, S, B, X(expired)], with S being the stranger entrance,
            // becomes [S, A, B]. When there are several stranger entrances, each one is inserted
            // at index 0, so the last one ends up first.
            normalSessionsObserver = list -> {
                // The session state is taken from the unfiltered list. A list that contains only
                // expired sessions still gives 2, while the posted list is empty; a null list
                // gives 1 and posts no list at all.
                sessionStateLiveData.postValue(FP.empty(list) ? 1 : 2);
                if (list != null) {
                    List<ChatSession> filterList = new ArrayList<>();
                    for (ChatSession chatSession : list) {
                        if (chatSession.isExpired()) {
                            continue;
                        }
                        // stranger entrance is always put first
                        if (chatSession instanceof StrangerEntranceSession) {
                            filterList.add(0, chatSession);
                        } else {
                            filterList.add(chatSession);
                        }
                    }
                    chatSessionsLiveData.postValue(filterList);
                }
            };
            // observeForever is used because there is no lifecycle owner here; the matching
            // removal is in onCleared.
            imModule.getNormalChatSessions().observeForever(normalSessionsObserver);
        }
    }

    /**
     * Removing the observer here drops the reference from the module's long-lived LiveData to this
     * ViewModel.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (observedImModule != null && normalSessionsObserver != null) {
            observedImModule.getNormalChatSessions().removeObserver(normalSessionsObserver);
        }
    }


    private void initEmojiManager() {
        // 初始化表情
        EmojiManager.INSTANCE.init();
    }


    /**
     * 初始化关闭通讯录tips开关状态
     */
    private void initContactClosedState() {
        // Worked example: with one close 3 hours ago, closeTimemillis is greater than now minus
        // 86,400,000 ms, so the tips start closed. With one close 30 hours ago they reopen. Once
        // the close count reaches 2, they stay closed for good.
        long closeTimemillis = getChatPrefs().getLong("contact_close_timemillis", 0L);
        int closeTimes = getChatPrefs().getInt("contact_close_times", 0);
        boolean initClosed = closeTimes >= 2 || (closeTimemillis > System.currentTimeMillis() - 86400L * 1000L);

        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("ChatSessionViewModel", "closeTimemillis = " + closeTimemillis + ", closeTimes = " + closeTimes + ", initClosed = " + initClosed);
        }
        contactClosed.set(initClosed);
    }

    private SharedPreferences getChatPrefs() {
        return SharedPreferencesUtils.INSTANCE.getSharedPreferences(getApplication(), "chats", Context.MODE_PRIVATE);
    }


    /**
     * A guest user is sent into the login flow through a dispatched message instead of binding. A
     * logged-in user binds through the platform permission module, and the optional callback runs
     * only on success.
     */
    public void bindZalo3(View view, final ZaloBindCallback callback) {
        if(AccountUtil.isLoginByGuest()){
            Message message = Message.obtain();
            message.what = BaseMsgDef.MSG_GUEST_LOGIN_WITH_TYPE;
            Bundle bundle = new Bundle();
            bundle.putInt("key_login_type", 7);
            bundle.putInt("key_login_source", 6);
            message.setData(bundle);
            MsgDispatcher.getInstance().sendMessage(message);
            return;
        }

        PlatformPermissionModule module = (PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class);

        // Errors and cancellation are ignored here; the Zalo state is instead updated through the
        // KVO permission binding.
        module.bindZalo(new IBindThirdPartyAccountCallBack() {

            @Override
            public void onSuccess() {
                ZaloStat.statZaloBindGuideSucess();


                if (callback != null) {
                    callback.onZaloBound();
                }
            }

            @Override
            public void onError(int errCode, Exception exception) {
            }

            @Override
            public void onCancel() {
            }
        });

    }


    public interface ZaloBindCallback {
        void onZaloBound();
    }

    public interface ContactPermissionCallback {
        void onGranted();
    }

    public void onZaloBindClick(View view) {
        bindZalo3(view, null);
    }

    public void onContactClick(View view) {
        goToBindContact(view, null);
    }

    /**
     * A non-null view is required, because its id picks the analytics entry id. The method returns
     * early without reporting when there is no activity.
     */
    public void goToBindContact(final View view, final ContactPermissionCallback callback) {
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("ChatSessionViewModel", "goToBindContact");
        }
        if (getActivity() == null) {
            return;
        }

        // When permission is granted, the contact state is set to 2 and then the optional callback
        // runs; a denial leaves the state unchanged.
        PermissionHelper.requestContactPermission(getActivity(), new IPermissionListener() {
            @Override
            public void onPermissionGranted(@NonNull String[] grantedPermission) {
                if (contactStateLiveData != null) {
                    contactStateLiveData.postValue(2);
                }

                if (null != callback) {
                    callback.onGranted();
                }
            }

            @Override
            public void onPermissionDenied(@NonNull String[] deniedPermission) {

            }
        });
        // This report goes out right after the request is started, whatever the user later
        // answers. The entry id is "1" for tv_func, "2" for tv_bind and "4" for any other view.
        String ent_id = "4";
        if (view.getId() == R.id.tv_func) {
            ent_id = "1";
        } else if (view.getId() == R.id.tv_bind) {
            ent_id = "2";
        }
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20024335").put("function_id", "contact_click").put("ent_id", ent_id));
    }

    public void onAddFriendsClick(View view) {
        MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
    }

    /**
     * The close time and the incremented count are saved so that initContactClosedState hides the
     * tips for 24 hours, and for good after the second close.
     */
    public void onCloseContactTipsClick(View view) {
        long closeTimemillis = getChatPrefs().getLong("contact_close_timemillis", 0L);
        int closeTimes = getChatPrefs().getInt("contact_close_times", 0);
        if (MLog.isLogLevelAboveDebug() && !MLog.isLogLevelAboveDebug()) {
            MLog.debug("ChatSessionViewModel", "closeTimemillis = " + closeTimemillis + ", closeTimes = " + closeTimes);
        }
        SharedPreferences.Editor editor = getChatPrefs().edit();
        //今天已关闭
        editor.putLong("contact_close_timemillis", System.currentTimeMillis());
        editor.putInt("contact_close_times", closeTimes + 1);
        editor.apply();
        contactClosed.set(true);


    }

    /**
     * Comparing against the current snapshot prevents re-publishing identical states when the
     * mediator sources fire on re-activation. A null snapshot, which happens the first time,
     * always publishes.
     */
    private void updateSessionDataState() {
        SessionDataState current = sessionDataStateLiveData.getValue();
        if (current == null
            || current.fbState != fbStateLiveData.getValue()
            || current.sessionState != sessionStateLiveData.getValue()
            || current.zaloState != zaloStateLiveData.getValue()
            || current.contactState != contactStateLiveData.getValue()) {

            contactTips.set(ResourceUtils.getString(R.string.chat_contact_tips2));

            SessionDataState sessionDataState = new SessionDataState(
                fbStateLiveData.getValue(),
                sessionStateLiveData.getValue(),
                contactStateLiveData.getValue(),
                zaloStateLiveData.getValue()
            );

            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("vanda", "changeState sessionDataState = " + sessionDataState);
            }
            sessionDataStateLiveData.setValue(sessionDataState);
        }
    }

    /**
     * Only IM_ADD_FRIENDS notifications are acted on, and the payload type picks the path: a
     * SearchFriend goes through the view-state checks, while a SuggestFriendData is followed
     * directly.
     */
    @Override
    public void notify(Notification notification) {
        super.notify(notification);

        if (notification == null) {
            return;
        }
        int id = notification.id;

        if (notification.id == ImNotifyConst.ChatNotificationDef.IM_ADD_FRIENDS && notification.extObj instanceof SearchFriend) {
            onSearchFriendAction((SearchFriend) notification.extObj);
        } else if (notification.id == ImNotifyConst.ChatNotificationDef.IM_ADD_FRIENDS && notification.extObj instanceof SuggestFriendData) {
            followSuggestFriend((SuggestFriendData) notification.extObj);
            AppsFlyerHelper.INSTANCE.reportEvent(new AppsFlyerEvent().eventId("Add_Friend_Request"));
        }
    }

    /**
     * Dispatches on the row's view state: 0 follows unless the uid is blacklisted, 2 does nothing,
     * and 4 opens the add-friends page; any other value is ignored.
     */
    public void onSearchFriendAction(SearchFriend friend) {
        if (friend.getViewState() == 0) {
            // A blacklisted uid gets a toast, and no follow request or analytics event is sent.
            if (isInBlacklist3(friend.getUid())) {
                ToastUtils.showToast(getActivity(), ResourceUtils.getString(R.string.im_add_black_tips), Toast.LENGTH_SHORT);
                return;
            }
            followSearchFriend(friend);
            AppsFlyerHelper.INSTANCE.reportEvent(new AppsFlyerEvent().eventId("Add_Friend_Request"));
        } else if (friend.getViewState() == 2) {
            onFriendAlreadyAdded(friend);
        } else if (friend.getViewState() == 4) {
            MsgDispatcher.getInstance().sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        }
    }

    private boolean isInBlacklist3(long uid) {
        return ((IBlacklistService) ServiceManagerProxy.getService(IBlacklistService.class)).isInBlacklist(uid).getInBlacklist();
    }

    /**
     * A null data object is ignored, but its mFriend must be non-null. The follow request uses the
     * locally cached relation and the old-friends path value.
     */
    private void followSuggestFriend(SuggestFriendData data) {
        if (data == null) {
            return;
        }

        RelationInfo info = ((IRelationService) ServiceManagerProxy.getInstance().getService(IRelationService.class))
            .getRelationLocal(data.mFriend.getUid());
        ((IRelationService) ServiceManagerProxy.getInstance().getService(IRelationService.class))
            .requestFollow(info
                , EPath.PATH_OLD_FRIENDS.getValue());

        // Together with the "Add_Friend_Request" event sent in notify, a suggested-friend follow
        // reports two AppsFlyer events.
        reportAddFriendAndCheckPush();
    }

    private void onFriendAlreadyAdded(SearchFriend friend) {
        //do nothing
    }

    /**
     * This mirrors followSuggestFriend but takes its uid from the search row.
     */
    private void followSearchFriend(SearchFriend friend) {
        if (friend == null) {
            return;
        }

        RelationInfo info = ((IRelationService) ServiceManagerProxy.getInstance().getService(IRelationService.class))
            .getRelationLocal(friend.getUid());
        ((IRelationService) ServiceManagerProxy.getInstance().getService(IRelationService.class))
            .requestFollow(info
                , EPath.PATH_OLD_FRIENDS.getValue());

        reportAddFriendAndCheckPush();
    }

    /**
     * Runs after every follow request is sent, whether or not it succeeds.
     */
    private void reportAddFriendAndCheckPush() {
        AppsFlyerHelper.INSTANCE.reportEvent(new AppsFlyerEvent().eventId("add_friend"));
        PushPermissionTipManager.INSTANCE.checkToShowPushDialog(PushPermissionTipManager.Source.ADD_FRIEND);
    }

    /**
     * Guests are skipped. The unread check needs the IM module data, so it waits for KVO
     * initialisation, and the push prompt is shown only when the normal-session unread count is
     * above zero.
     */
    private void checkShowPushTipForUnread() {
        if (AccountUtil.isLoginByGuest()) {
            return;
        }
        Runnable action = () -> {
            ImModuleData imModuleData = (ImModuleData) KvoModuleManager.getModuleData(ImModule.class);
            if (imModuleData != null && imModuleData.mNormalSessionUnread.getCount() > 0) {
                PushPermissionTipManager.INSTANCE.checkToShowPushDialog(PushPermissionTipManager.Source.IM);
            }

        };
        if (KvoModuleManager.isKvoInitEnved()) {
            action.run();
        } else {
            KvoModuleManager.addInitEnvCallback(action::run);
        }
    }

    /**
     * Each resume re-reads the stored time, so the suggestion block reappears once that time has
     * passed.
     */
    @Override
    public void onResume() {
        super.onResume();
        suggestFriendVisible.set(isSuggestFriendDue());
    }

    /**
     * The contact permission is rechecked only while the chat window is showing, which catches
     * permission changes made in system settings.
     */
    @Override
    public void onForeground() {
        super.onForeground();

        if(isWindowShowing){
            checkContactPermission();
        }
    }

    /**
     * Set in onWindowShow and cleared in onWindowHide, this flag gates the recheck in
     * onForeground.
     */
    private boolean isWindowShowing = false;
    private void checkContactPermission(){
        if (getActivity() == null) {
            return;
        }

        ContactUtils.hasContactPermission(getActivity(), new ContactUtils.IContactPermissionCheckCallBack() {
            @Override
            public void onHasContactPermissionCallBack(final boolean hasContact) {
                // The permission callback may arrive off the main thread, and LiveData.setValue
                // must run on the main thread, so the update is posted.
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contactStateLiveData != null) {
                            contactStateLiveData.setValue(hasContact ? 2 : 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called from the Facebook state observer when the state becomes 3. On success the mapped rows
     * are posted to searchFriendsLiveData; on failure the state or a toast is updated instead.
     */
    private void loadFacebookFriends(){
        IFBService service = (IFBService) getServiceManager().getService(IFBService.class);
        service.getFBFriendListWithoutContacts(new OnGetFbFriendWithoutContactCallback() {
            @Override
            public void onGetFriendListUids(List<Long> list) {
            }

            @Override
            public void onGetFbFriendSuccess(List<UserInfoBean> list, List<Long> uidList) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("ChatSessionViewModel", "get facebook friendlist success, size is " + (list != null ? list.size() : 0));
                }


                // A null or empty result posts nothing, so any earlier search list stays in place.
                if (list == null || list.isEmpty()) {
                    return;
                }


                // 加上userinfo 填充状态
                List<SearchFriend> searchFriends = new ArrayList<>();

                for (UserInfoBean infoBean : list) {
                    if (infoBean == null) {
                        continue;
                    }

                    SearchFriend searchFriend = new SearchFriend();
                    searchFriend.setAvatarUrl(infoBean.getAvatar());
                    searchFriend.setName(infoBean.getNick());
                    searchFriend.setUid(infoBean.getUid());
                    searchFriend.setFacebookTag(true);
                    searchFriend.setAddress(infoBean.getLastLoginLocation());
                    searchFriend.setSex(infoBean.getSex());
                    // Each row is marked as Facebook-sourced with from type 3 so that the view can
                    // tell it apart from other friend sources.
                    searchFriend.setFromType(3);
                    searchFriends.add(searchFriend);
                }

                searchFriendsLiveData.postValue(searchFriends);
            }

            @Override
            public void onError(int i, String s) {
                // Error 101 moves the Facebook state to 4, and the state observer then empties the
                // search list. Any other error only shows a toast on the main thread and logs.
                if (i == 101) {
                    fbStateLiveData.postValue(4);
                } else {
                    YYTaskExecutor.postToMainThread(
                        () -> ToastUtils.showToast(RuntimeContext.sApplicationContext,
                            ResourceUtils.getString(R.string.tips_get_facebook_friend_error),
                            Toast.LENGTH_SHORT));
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ChatSessionViewModel",
                            "handleFacebookFriendList error code =%d,msg=%s", i, s);
                    }
                }
            }
        });

    }

    /**
     * Lists are cleared and the Facebook, Zalo and session states are reset. The contact state is
     * left as it is, because it reflects device permission rather than the account.
     */
    @Override
    protected void onAccountChanged() {
        super.onAccountChanged();
        /*
          退出账号后清除界面缓存
         */
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ChatSessionViewModel", "resetWhenLogout");

        }
        chatSessionsLiveData.setValue(new ArrayList<ChatSession>());
        searchFriendsLiveData.setValue(new ArrayList<SearchFriend>());
        suggestFriendsLiveData.setValue(new ArrayList<SearchFriend>());

        fbStateLiveData.setValue(1);
        zaloStateLiveData.setValue(0);
        sessionStateLiveData.setValue(1);
    }

    /**
     * Each show rebinds the KVO listeners and refreshes the Zalo, Facebook and contact states,
     * because onWindowHide dropped the bindings.
     */
    @Override
    public void onWindowShow() {
        super.onWindowShow();
        this.isWindowShowing = true;

        checkShowPushTipForUnread();
        bindZaloPermission();
        bindFacebookPermission();
        refreshContactPermission();
    }


    /**
     * Removing the bindings stops permission callbacks from updating state while the window is
     * hidden.
     */
    @Override
    public void onWindowHide() {
        super.onWindowHide();
        this.isWindowShowing = false;
        if (facebookStatus != null) {
            Kvo.removeKvoBinding(facebookStatus, this, "onFacebookPermissionChange");
        }

        if (zaloStatus != null) {
            Kvo.removeKvoBinding(zaloStatus, this, "onZaloPermissionChange");
        }
    }


    /**
     * facebook
     */

    private void bindFacebookPermission() {
        // The removal before adding keeps a second show from registering the same binding twice.
        // The update that follows pushes the current permission state to the module.
        KvoSource source = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
        if (source instanceof PlatformPermissionModuleData) {
            PlatformPermissionModuleData data = (PlatformPermissionModuleData) source;
            facebookStatus = data.facebookState;
            Kvo.removeKvoBinding(facebookStatus, this, "onFacebookPermissionChange");
            Kvo.addKvoBinding(facebookStatus, this, "onFacebookPermissionChange");

            updateFacebookPermission();
        }
    }

    private void bindZaloPermission() {
        KvoSource source = KvoModuleManager.getModuleData(PlatformPermissionModule.class);
        if (source instanceof PlatformPermissionModuleData) {
            PlatformPermissionModuleData data = (PlatformPermissionModuleData) source;
            zaloStatus = data.zaloState;
            Kvo.removeKvoBinding(zaloStatus, this, "onZaloPermissionChange");
            Kvo.addKvoBinding(zaloStatus, this, "onZaloPermissionChange");

            updateZaloPermission();
        }
    }


    private void updateFacebookPermission() {
        if (facebookStatus != null && facebookStatus != null) {

            PlatformPermissionModule module = (PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class);
            module.facebookPermission(facebookStatus.permissionState);
        }
    }

    private void updateZaloPermission() {
        if (zaloStatus != null) {

            PlatformPermissionModule module = (PlatformPermissionModule) KvoModuleManager.getModule(PlatformPermissionModule.class);
            module.zaloPermission(zaloStatus.permissionState);
        }
    }

    /**
     * Mapping: EXPIRE gives 4, UNAUTH gives 2, AUTH gives 3, and anything else except UNCHECK
     * gives 1. UNCHECK leaves the Facebook state as it is.
     */
    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onFacebookPermissionChange(KvoEventIntent eventIntent) {

        if (facebookStatus != null && facebookStatus.permissionState != CheckStatus.UNCHECK) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ChatSessionViewModel", "onFacebookPermissionChange state: %s", facebookStatus.permissionState);
            }

            if (facebookStatus.permissionState == CheckStatus.EXPIRE) {
                fbStateLiveData.setValue(4);
            } else if (facebookStatus.permissionState == CheckStatus.UNAUTH){
                fbStateLiveData.setValue(2);
            }else if (facebookStatus.permissionState == CheckStatus.AUTH){
                fbStateLiveData.setValue(3);
            }
            else {
                fbStateLiveData.setValue(1);

            }
        }
    }

    /**
     * Unlike the Facebook mapping, the Zalo state stores the CheckStatus codes directly: UNAUTH
     * and AUTH map to themselves, any other checked value gives 0, and UNCHECK is ignored.
     */
    @KvoMethodAnnotation(name = "permissionState", sourceClass = CheckStatus.class, thread = 1)
    public void onZaloPermissionChange(KvoEventIntent eventIntent) {

        if (zaloStatus != null && zaloStatus.permissionState != CheckStatus.UNCHECK) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ChatSessionViewModel", "onZaloPermissionChange state: %s", zaloStatus.permissionState);
            }

            if (zaloStatus.permissionState == CheckStatus.UNAUTH){
                zaloStateLiveData.setValue(unauthState);
            }else if (zaloStatus.permissionState == CheckStatus.AUTH){
                zaloStateLiveData.setValue( authState);
            }
            else {
                zaloStateLiveData.setValue(0);

            }
        }
    }


    //contact
    private void refreshContactPermission() {
        // Without an activity no check is made and the contact state keeps its value. The result
        // is posted to the main thread before setValue is called.
        if (getActivity() != null) {

            ContactUtils.hasContactPermission(getActivity(), new ContactUtils.IContactPermissionCheckCallBack() {
                @Override
                public void onHasContactPermissionCallBack(final boolean hasContact) {
                    YYTaskExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contactStateLiveData != null) {
                                contactStateLiveData.setValue(hasContact ? 2 : 1);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A stored value of 0, which is the default, counts as due. For example, a stored time one
     * hour ahead hides the suggestions until it passes.
     */
    private boolean isSuggestFriendDue() {
        nextSuggestOpenTime = AccountUtil.getAccountSetting().getLong(
            "suggestedFriend_nextOpenData", 0L
        );

        if (nextSuggestOpenTime <= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    public interface StateChangeCallback {
        void onStateChanged();
    }

    /**
     * Maps a bind outcome to the Zalo state: success gives authState, while cancel or error gives
     * unauthState.
     */
    private IBindThirdPartyAccountCallBack zaloBindCallback = new IBindThirdPartyAccountCallBack() {
        @Override
        public void onSuccess() {
            zaloStateLiveData.setValue(authState);
        }

        @Override
        public void onCancel() {
            zaloStateLiveData.setValue(unauthState);
        }

        @Override
        public void onError(int errCode, Exception exception) {
            zaloStateLiveData.setValue(unauthState);
        }
    };


}
