/*
 * Keeps the suggested-friends list and three per-platform permission states as LiveData for a chat
 * window. On the first window show it builds a SuggestFriendLoader, whose listener callbacks
 * update those states and schedule loadTask on the main thread once permissions are ready or an
 * upload succeeds. loadSuggestedFriends sends a GetSuggestFriendsReq through ProtoManager with the
 * current location, filters the reply and publishes the result, announcing it with
 * SUGGESTED_FRIENDS_LOADED. Block broadcasts remove one entry, and an account change resets the
 * flags and states so the next ready result loads again.
 */
package com.yy.im.viewmodel;

import android.app.Application;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.FindFriend;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.model.NetCheckUpload;
import com.yy.appbase.ui.toast.TopToastUtils;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.network.NetworkUtils;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.im.ISuggestedFriendViewModel;
import com.yy.hiyo.im.base.SuggestFriendData;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.im.SuggestFriendLoader;
import com.yy.im.R;
import com.yy.im.listener.NetCheckListener;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.location.ILocationChangedListener;
import com.yy.location.LocationHelper;
import com.yy.location.LocationInfo;

import common.Header;

import ikxd.apigateway.ApiGateway;
import ikxd.apigateway.GetSuggestFriendsReq;
import ikxd.apigateway.Uri;
import ikxd.apigateway.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SuggestedFriendViewModel extends BizViewModel implements ISuggestedFriendViewModel {

    /**
     * Current suggestion list. removeFriend edits this same list instance and sets it again to
     * notify observers.
     */
    private MutableLiveData<List<SuggestFriendData>> suggestedFriends;
    /**
     * Platforms 1 and 2 use 1 for an AUTH result and 2 otherwise. Platform 3 holds raw CheckStatus
     * values instead.
     */
    private MutableLiveData<Integer> platform1State;
    private MutableLiveData<Integer> platform2State;
    private MutableLiveData<Integer> platform3State;

    /**
     * Registered only while a load found no location. When a location arrives it only raises
     * platform2State to 1 and does not request again by itself.
     */
    private ILocationChangedListener locationListener;

    private SuggestFriendLoader suggestLoader;
    /**
     * One shared Runnable, so removeRunnableFromMainThread can cancel a pending load before it is
     * posted again or when the model is destroyed.
     */
    private Runnable loadTask;
    /**
     * Set once a request is actually sent, not on the offline path. This lets a later ready
     * callback still trigger a load after an offline attempt.
     */
    private boolean hasLoaded;
    /**
     * Set when the loader reports every permission ready or every one denied. hasData then reports
     * true even if no request has been sent.
     */
    private boolean permissionHandled = false;

    public SuggestedFriendViewModel(@NonNull Application application) {
        super(application);
        suggestedFriends = new MutableLiveData<>();
        platform1State = new MutableLiveData<>();
        platform2State = new MutableLiveData<>();
        platform3State = new MutableLiveData<>();
        loadTask = new Runnable() {
            @Override
            public void run() {
                loadSuggestedFriends();
            }
        };
        locationListener = new ILocationChangedListener() {
            public void onLocationFailed(int errorCode, String errorMsg) {
            }

            public void onLocationChanged(LocationInfo locationInfo, boolean isFirst) {
                if (locationInfo != null) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("SuggestedFriendViewModel", "on location change");
                    }
                    platform2State.postValue(1);
                }
            }
        };
        // These registrations route broadcasts into notify below, which acts on N_BLACK_UID and on
        // account changes.
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_1_SECONDS, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.WSCLIENT_CONNECT_SUCCESS, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_BLACK_UID, this);

        //默认值
        platform1State.setValue(2);
        // Both start at 2, the value the check listener uses for a non-AUTH result. That makes the
        // first AUTH result count as a change.
        platform2State.setValue(2);
        platform3State.setValue(CheckStatus.UNCHECK);
    }

    public MutableLiveData<List<SuggestFriendData>> getSuggestedFriendDatas() {
        return suggestedFriends;
    }

    public MutableLiveData<Integer> getPlatform1State() {
        return platform1State;
    }

    public MutableLiveData<Integer> getPlatform2State() {
        return platform2State;
    }

    public MutableLiveData<Integer> getPlatform3State() {
        return platform3State;
    }

    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        if (notification.id == NotificationDef.N_BLACK_UID) {
            // The uid only arrives in extObj. Any other payload type is ignored and no entry is
            // removed.
            if (notification.extObj instanceof Long) {
                //接收到拉黑广播，
                long uid = (long) notification.extObj;
                removeFriend(uid);
            }
        } else if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            if (suggestLoader != null) suggestLoader.onAccountChanged();
        }
    }

    @Override
    public void onWindowShow() {
        super.onWindowShow();

        if (suggestLoader == null) {
            suggestLoader = new SuggestFriendLoader(getActivity(), new NetCheckListener() {
                @Override
                public void onNetCheckResult(int platform, int newState) {
                    // Platform 1 only moves from 2 to 1 here, never back. An unchanged state or a
                    // non-AUTH result leaves the LiveData alone. getValue() is unboxed, so the
                    // non-null default from the constructor must stay.
                    if (platform == 1) {
                        if (platform1State != null) {
                            boolean auth = newState == CheckStatus.AUTH;
                            int state = auth ? 1 : 2;
                            if (state != platform1State.getValue() && state == 1) {
                                platform1State.setValue(state);
                            }
                        }
                    } else if (platform == 2) {
                        boolean auth = newState == CheckStatus.AUTH;
                        int state = auth ? 1 : 2;
                        // Platform 2 follows the same rule but also needs a connected websocket.
                        // An AUTH result while disconnected is dropped until another callback or a
                        // location change sets it.
                        if (state != platform2State.getValue() && state == 1
                                && ProtoManager.getInstance().isWSConnected()) {
                            platform2State.setValue(state);
                        }
                    } else if (platform == 3) {
                        if (platform3State != null) {
                            boolean auth = newState == CheckStatus.AUTH;
                            // Unlike the other platforms, this keeps the CheckStatus value and
                            // updates in both directions. Each change posts a load on its own,
                            // independent of isReady below.
                            int state = auth ? CheckStatus.AUTH : CheckStatus.UNAUTH;
                            if (state != platform3State.getValue()) {
                                platform3State.setValue(state);
                                YYTaskExecutor.postToMainThread(loadTask);
                            }
                        }
                    }
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("SuggestedFriendViewModel", "onPermissionChange load suggested friend Data,ready:%b, hasLoadBefore:%b, plat:%d, state:%d", suggestLoader.isReady(), hasLoaded, platform, newState);
                    }

                    // The ready branch fires at most once per account because hasLoaded blocks it
                    // after the first load. The all-denied branch sends LOADED with no data so the
                    // UI can stop waiting.
                    if (suggestLoader.isReady() && !hasLoaded) {
                        //权限列表都具备了，直接加载
                        YYTaskExecutor.postToMainThread(loadTask);
                        permissionHandled = true;
                    } else if (suggestLoader.isAllDenied()) {
                        //权限列表申请结果都拒绝了
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info("SuggestedFriendViewModel", "all permission deny");
                        }
                        NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.SUGGESTED_FRIENDS_LOADED));
                        permissionHandled = true;
                    }
                }

                @Override
                public void onNetCheckToggle(int platform, boolean success) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("SuggestedFriendViewModel", "onUploadFinish:platform:%d,success:%b", platform, success);
                    }

                    // Acts as a debounce. Each successful toggle cancels any pending load and
                    // reschedules it 3000 ms later. Toggles at 0 s and 2 s therefore cause a
                    // single load at 5 s.
                    if (success) {
                        YYTaskExecutor.removeRunnableFromMainThread(loadTask);
                        YYTaskExecutor.postToMainThread(loadTask, 3 * 1000);
                    }
                }

                @Override
                public void onNetCheckUpload(int platform, NetCheckUpload upload) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("SuggestedFriendViewModel", "onNeedUpload ,platform:%d, upload:%s", platform, upload);
                    }
                }
            });

            suggestLoader.init();
        }

        suggestLoader.onShow();
    }

    public boolean hasData() {
        // True once permissions were resolved either way or a request went out, even if the reply
        // has not arrived yet.
        return permissionHandled || hasLoaded;
    }

    @Override
    public void onWindowHide() {
        super.onWindowHide();
    }

    @Override
    public void onDestroy() {
        // Cancels a load queued by the callbacks and stops location updates so nothing runs after
        // teardown.
        YYTaskExecutor.removeRunnableFromMainThread(loadTask);
        LocationHelper.removeLocationListener(locationListener);
    }

    @Override
    public void onForeground() {
        super.onForeground();
        if (suggestLoader != null) suggestLoader.onForeground();
    }

    @Override
    protected void onAccountChanged() {
        // Empties the held list in place without calling setValue.
        if (suggestedFriends != null && suggestedFriends.getValue() != null) {
            suggestedFriends.getValue().clear();
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("SuggestedFriendViewModel", "resetWhenLogout value is clear");
        }
        // Clearing both flags re-arms the isReady branch in onNetCheckResult for the new account.
        // platform3State is not reset here.
        hasLoaded = false;
        permissionHandled = false;
        platform1State.setValue(2);
        platform2State.setValue(2);
        LocationHelper.removeLocationListener(locationListener);
    }

    public void loadSuggestedFriends() {
        // When offline, publishes an empty list and sends LOADED so waiting UI finishes. It
        // returns before setting hasLoaded or touching location.
        if (!NetworkUtils.isNetworkAvailable(RuntimeContext.sApplicationContext)) {
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.check_network_and_retry), Toast.LENGTH_SHORT);
            List<SuggestFriendData> friendDatas = new ArrayList<>();
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("SuggestedFriendViewModel", "handleSuggestFriendList netWork unavailable");
            }
            suggestedFriends.setValue(friendDatas);
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.SUGGESTED_FRIENDS_LOADED));
            return;
        }
        hasLoaded = true;
        // LOADING is only announced when nothing is shown yet, so a refresh over existing
        // suggestions keeps them visible.
        if (suggestedFriends.getValue() == null || suggestedFriends.getValue().isEmpty()) {
            NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.SUGGESTED_FRIENDS_LOADING));
        }

        float lon = 0.0f;
        float lat = 0.0f;
        LocationInfo location = LocationHelper.getLocationInfo(true);
        //没有定位 监听定位，定位成功之后重新加载推荐
        LocationHelper.removeLocationListener(locationListener);
        // With no location the request is still sent, with longitude and latitude left at 0.
        if (location == null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("SuggestedFriendViewModel", "nearby location null,do not load near by friends,add a lisener to watch location change");
            }
            LocationHelper.addLocationListener(locationListener);
        } else {
            lon = (float) location.getLongitude();
            lat = (float) location.getLatitude();
        }

        GetSuggestFriendsReq req = new GetSuggestFriendsReq.Builder().longitude(lon).latitude(lat).sex(2L).limit(30L).build();
        // The header is taken from ProtoManager under the gateway service name and attached to the
        // wrapped ApiGateway request.
        Header header = ProtoManager.getInstance().getHeader("ikxd_apigateway_d");
        final ApiGateway apiGateway = new ApiGateway.Builder().get_suggest_friends_req(req).uri(Uri.kUriGetSuggestFriendsReq).header(header).build();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("SuggestedFriendViewModel", "Start request suggest friends data!!!");
        }
        ProtoManager.getInstance().send(apiGateway, new IProtoCallback<ApiGateway>() {
            public void onSuggestFriendsResponse(@Nullable ApiGateway res) {
                List<SuggestFriendData> friendDatas = new ArrayList<>();
                // A null reply or one with another uri changes nothing: the list stays as it was
                // and no LOADED notification is sent.
                if (res != null && res.uri == Uri.kUriGetSuggestFriendsRes) {
                    List<UserInfo> users = res.get_suggest_friends_res.users;
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("SuggestedFriendViewModel", "get find friend data from server,size:" + (users != null ? users.size() : 0));
                    }
                    if (users != null && !users.isEmpty()) {
                        for (UserInfo userInfo : users) {
                            FindFriend findFriend = new FindFriend();
                            findFriend.setUid(userInfo.uid);
                            findFriend.setAvatar(userInfo.avatar);
                            findFriend.setNick(userInfo.nick);
                            findFriend.setType(userInfo.type);
                            findFriend.setDist(userInfo.dist);
                            findFriend.setOnlineStatus(userInfo.online_status);
                            findFriend.setbHagoFriend(userInfo.bHagoFriend);
                            findFriend.setAlias(userInfo.alias);
                            findFriend.setSex(FP.orInt(userInfo.sex));
                            // Each user's relation comes from the local relation cache, so
                            // building the list needs no further network calls.
                            IRelationService service = ServiceManagerProxy.getService(IRelationService.class);
                            RelationInfo relation = service.getRelationLocal(findFriend.getUid());
                            SuggestFriendData suggestFriendData = new SuggestFriendData(findFriend, relation);

                            // Type 1 entries are kept only while platform1State is 1. All other
                            // types are always kept. For example, users of types 1, 2, 1 with
                            // platform1State at 2 give a one-item list.
                            if (findFriend.getType() == 1) {
                                //通讯录朋友，只有在通讯录权限允许的时候才显示
                                if ( platform1State.getValue() == 1) {
                                    friendDatas.add(suggestFriendData);
                                }
                            }else {
                                //kissa apn 其他的
                                friendDatas.add(suggestFriendData);
                            }
                        }
                    }

                    // Replaces the list with a new instance. An empty reply still publishes an
                    // empty list and sends LOADED.
                    suggestedFriends.setValue(friendDatas);
                    NotificationCenter.getGlobalInstance().notify(Notification.obtain(ChatNotificationDef.SUGGESTED_FRIENDS_LOADED));
                }
            }

            // Both retry hooks only log and return true, for a timeout and for any error alike.
            public boolean retryWhenTimeout(boolean maybeRetry) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("SuggestedFriendViewModel", "requestNearby retryWhenTimeout: " + maybeRetry);
                }
                return true;
            }

            public boolean retryWhenError(boolean maybeRetry, String msg, int error) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("SuggestedFriendViewModel", "requestNearby retryWhenError: " + maybeRetry + ", reason: " + msg);
                }
                return true;
            }

            @Override
            public void onResponse(@Nullable ApiGateway protoResp) {
                // Forwards to the handler above. The cast is redundant because the parameter is
                // already an ApiGateway.
                onSuggestFriendsResponse(((ApiGateway) protoResp));
            }
        });
    }

    /**
     * Removes at most one entry, the first whose uid matches, and stops scanning there.
     */
    private void removeFriend(long uid) {
        if (suggestedFriends != null && suggestedFriends.getValue() != null) {
            List<SuggestFriendData> suggestFriendDatas = suggestedFriends.getValue();
            if (!suggestFriendDatas.isEmpty()) {
                boolean needRefresh = false;
                Iterator<SuggestFriendData> it = suggestFriendDatas.iterator();
                while (it.hasNext()) {
                    SuggestFriendData data = it.next();
                    if (data.mFriend.getUid() == uid) {
                        needRefresh = true;
                        it.remove();
                        break;
                    }
                }

                if (needRefresh) {
                    // Sets the same mutated list again so observers are notified. A missing or
                    // empty list, or no match, causes no emission.
                    suggestedFriends.setValue(suggestFriendDatas);
                }
            }
        }
    }
}
