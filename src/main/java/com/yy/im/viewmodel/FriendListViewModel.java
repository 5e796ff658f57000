/*
 * Builds the contact list for the current account: it requests the friend list, sorts friends into
 * recently chatted and other groups using stored chat messages, and keeps their online state
 * current. A load starts from startup, login or a uid-status request and reaches onFriendsList
 * through the friend service's observable result. From there it goes through a database read and a
 * background classification, and ends with applyFriendList posting ContactItems to
 * friendListLiveData. Online status arrives separately and is merged into items already built,
 * with latestItems covering the gap while a posted list has not landed. Other components ask
 * through notifications whether uids are friends; requests made before the list arrives are queued
 * and answered once it does, and weakly held listeners hear about changes to the uid list.
 */
package com.yy.im.viewmodel;

import android.app.Application;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.appbase.safelivedata.SafeLiveData;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.ui.toast.TopToastUtils;
import com.yy.base.env.RuntimeContext;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.TimeUtils;
import com.yy.base.utils.network.NetworkUtils;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.channel.base.IChannelCenterService;
import com.yy.hiyo.channel.base.bean.MyJoinChannelItem;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.hiyo.relation.base.friend.data.FriendInfo;
import com.yy.hiyo.relation.base.friend.data.FriendInfoList;
import com.yy.im.R;
import com.yy.im.listener.IdListChangeListener;
import com.yy.im.listener.ObservableListCallback;
import com.yy.im.ImNotifyConst;
import com.yy.im.model.ContactItem;
import com.yy.im.model.CreateChannelItem2;
import com.yy.im.model.FriendItemModel;
import com.yy.im.model.HeaderItemModel;
import com.yy.im.model.TextItemModel;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FriendListViewModel extends BizViewModel {

    private static final String TAG = "FriendListViewModel";

    private MutableLiveData<List<ContactItem>> friendListLiveData;
    private ObservableList<FriendInfo> friendInfos;
    private ObservableList<Long> friendUids;
    /**
     * Set once a friend list result arrives and cleared only on account change. While it is set,
     * loadFriends does nothing and uid requests are answered at once.
     */
    private boolean friendsLoaded = false;
    /**
     * Marks a request in flight so repeated loadFriends calls don't start another one; it is
     * cleared when the result arrives or the account changes.
     */
    private boolean requesting = false;
    /**
     * Uid-status requests that came before the friend list. Each one is answered and removed in
     * notifyFriendListCallbacks, and the list is guarded by its own lock.
     */
    private final List<UidRequest> pendingCallbacks = new ArrayList<>();
    /**
     * Held weakly so a registered listener is not kept alive by this view model; cleared
     * references are pruned when listeners are notified or removed.
     */
    private final List<WeakReference<FriendListListener>> listeners = new ArrayList<>();
    private CreateChannelItem2 createChannelItem = null;
    /**
     * True when the joined-channel check finds no qualifying channel; it decides whether the
     * create-channel item is shown at the head of the list.
     */
    private boolean hasNoOwnedChannel = false;
    /**
     * A friend whose matched chat message is older than six months is classified as not used.
     */
    private static final long inactiveThresholdMillis = TimeUtils.MONTHS.toMillis(6);
    private FriendInfoList friendListResult;
    @Nullable
    private LiveData<Map<Long, UserOnlineDBBean>> onlineStatusSource = null;
    /**
     * Merged online states by uid, kept across updates so a later partial map does not erase
     * earlier entries; stale entries are dropped on each update.
     */
    private final Map<Long, UserOnlineDBBean> onlineStatusMap = new HashMap<>();
    /** The list last built, which may not have reached friendListLiveData yet (it is posted). */
    private List<ContactItem> latestItems;
    /**
     * Kept in a field so the same instance can be removed from the old source when a new friend
     * list brings a new online-status LiveData.
     */
    private final Observer<Map<Long, UserOnlineDBBean>> onlineStatusObserver = this::onOnlineStatusChanged;

    public FriendListViewModel(@NonNull Application application) {
        super(application);
        friendListLiveData = new SafeLiveData<>();
        friendInfos = new ObservableArrayList<>();
        friendUids = new ObservableArrayList<>();

        // Each id registered here is handled in notify; CHANNEL_CREATE_SUCCESS is registered only
        // between onStart and onStop.
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.CHECK_FRIEND_RELATION, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.REGISTER_FRIEND_LIST_OBS, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.UNREGISTER_FRIEND_LIST_OBS, this);
        NotificationCenter.getGlobalInstance().register(ImNotifyConst.CHANNEL_LIST_UPDATED, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_SUCCESS, this);

        // Starts with an empty list so observers and updateCreateChannelItem see a non-null value
        // before any load.
        List<ContactItem> friendListItems = new ArrayList<>();
        friendListLiveData.setValue(friendListItems);

        //好友变化
        friendUids.addOnListChangedCallback(new ObservableListCallback<ObservableList<Long>>() {
            // Changes to friendUids reported through this callback are forwarded to the weakly
            // held listeners.
            @Override
            public void onListUpdated(ObservableList<Long> longs) {
                notifyListeners();
            }
        });

    }


    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        // Dispatches by notification id. When an id matches but its payload has the wrong type,
        // the later branches don't match either, so nothing happens.
        if (notification.id == ImNotifyConst.CHECK_FRIEND_RELATION && notification.extObj instanceof UidRequest) {
            requestUidStatus((UidRequest) notification.extObj);
        } else if (notification.id == NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS) {
            loadFriends();
        } else if (notification.id == ImNotifyConst.CHANNEL_LIST_UPDATED) {
            // not handled here
        } else if (notification.id == ImNotifyConst.REGISTER_FRIEND_LIST_OBS && notification.extObj instanceof FriendListListener) {
            synchronized (listeners) {
                listeners.add(new WeakReference<>((FriendListListener) notification.extObj));
            }
        } else if (notification.id == ImNotifyConst.UNREGISTER_FRIEND_LIST_OBS && notification.extObj instanceof FriendListListener) {
            removeListener((FriendListListener) notification.extObj);
        } else if (notification.id == NotificationDef.N_LOGIN_SUCCESS) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "N_LOGIN_SUCCESS loadfriends");
            }
            loadFriends();
        } else if (notification.id == NotificationIdDef.CHANNEL_CREATE_SUCCESS) {
            // A newly created channel can change whether the create-channel item should show, so
            // channel ownership is checked again.
            checkChannelCreatePermission();
        }
    }

    /**
     * Shows or hides the create-channel item according to hasNoOwnedChannel, and does nothing
     * before the item exists or while the list is empty. A new list is built and posted rather
     * than editing the current value, so observers receive a different list instance.
     */
    private void updateCreateChannelItem() {
        List<ContactItem> list = friendListLiveData.getValue();
        if (createChannelItem == null || list == null || list.isEmpty()) {
            return;
        }
        if (hasNoOwnedChannel) {
            if (!list.contains(createChannelItem)) {
                List<ContactItem> newList = new ArrayList<>();
                //Channel频道创建
                newList.add(createChannelItem);
                newList.addAll(list);
                friendListLiveData.postValue(newList);
            }
        } else {
            if (list.contains(createChannelItem)) {
                List<ContactItem> newList = new ArrayList<>(list);
                newList.remove(createChannelItem);
                friendListLiveData.postValue(newList);
            }
        }
        // Reports an exposure event when the item is in the list that was current when this method
        // ran, not the list just posted.
        if (createChannelItem != null & list.contains(createChannelItem)) {
            HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20028823")
                    .put("function_id", "contacter_create_channel_but_show"));
        }


    }

    /**
     * Fetches the user's joined channels and sets hasNoOwnedChannel from them, then re-applies the
     * create-channel item. An empty or null result sets the flag to true. An error leaves the flag
     * unchanged and skips the list update.
     */
    private void checkChannelCreatePermission() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "checkCreateRoomPermiss permiss");
        }
        IChannelCenterService channelService = ServiceManagerProxy.getService(IChannelCenterService.class);
        channelService.getMyJoinedChannels(new IChannelCenterService.IGetMyJoinedChannelsCallBack() {
            @Override
            public void onSuccess(ArrayList<MyJoinChannelItem> res) {
                if (!FP.empty(res)) {
                    boolean hasOwnerChannel = false;
                    for (MyJoinChannelItem itemData : res) {
                        if (itemData.myRoleData != null) {
                            // Only role type 15 with either no plugin data or plugin id "base"
                            // counts, and the first match ends the scan.
                            if (15 == itemData.myRoleData.roleType) {
                                if (itemData.mPluginData == null || "base".equals(itemData.mPluginData.getPluginId())) {
                                    hasOwnerChannel = true;
                                    break;
                                }
                            }
                        }
                    }
                    hasNoOwnedChannel = !hasOwnerChannel;
                } else {
                    hasNoOwnedChannel = true;
                }
                updateCreateChannelItem();
            }
            @Override
            public void onError(int code, Exception exception) {
            }
        }, true);
    }

    public MutableLiveData<List<ContactItem>> getFriendListLiveData() {
        return friendListLiveData;
    }

    public ObservableList<Long> getFriendUids() {
        return friendUids;
    }

    /**
     * Starts the first friend list request unless there is no logged-in uid, a list has already
     * arrived, or a request is in flight. Without a network it shows an error toast and still
     * sends the request.
     */
    public void loadFriends() {
        if (AccountUtil.getUid() <= 0L) {
            return;
        }
        if (friendsLoaded) {
            //已经请求过了，不在重复请求
            return;
        }
        if (requesting) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(RuntimeContext.sApplicationContext)) {
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.check_network_and_retry), 0);
        }
        requesting = true;
        requestFriendList(false);
    }


    /**
     * Asks the friend service for its list object and binds this view model to it through Kvo, so
     * updates to its friendList field call onFriendsList. Unbinding first keeps a repeated call
     * from binding the same source twice.
     */
    private void requestFriendList(boolean isRequestForce) {
        IFriendServices friendServices = ServiceManagerProxy.getService(IFriendServices.class);
        friendListResult = friendServices.reqFriendList(isRequestForce);
        Kvo.autoUnbindingFrom(friendListResult, this);
        Kvo.autoBindingTo(friendListResult, this);
    }

    /**
     * Receives each friend list update and resets the loading flags. It refills friendUids and
     * answers queued uid requests. It then either starts the message-based sort and online
     * tracking or, with no friends, shows only the title and the public chat item.
     */
    @KvoMethodAnnotation(name = "friendList", sourceClass = FriendInfoList.class, thread = 1)
    public void onFriendsList(KvoEventIntent intent) {
        FriendInfoList friendInfoList = (FriendInfoList) intent.source();
        requesting = false;
        friendsLoaded = true;
        if (friendInfoList.getUidList().isEmpty()) {
        }

        // friendUids is refilled before the queued requests are answered, because
        // notifyFriendListCallbacks looks up each uid in it.
        friendUids.clear();
        if (!friendInfoList.getUidList().isEmpty()) {
            List<Long> totalFriendUids = friendInfoList.getUidList();
            friendUids.addAll(totalFriendUids);
            notifyFriendListCallbacks();
            processFriendList(friendInfoList);

            IUserInfoService service = ServiceManagerProxy.getInstance().getService(IUserInfoService.class);
            LiveData<Map<Long, UserOnlineDBBean>> liveData = null;
            if (service != null) {
                liveData = service.getOnlineStatus(totalFriendUids, true);
            }
            // Swaps the online-status source, removing the observer from the previous source first
            // so only the latest friend set drives updates. observeForever has no lifecycle owner,
            // so the observer stays attached until it is replaced.
            if (null != liveData) {
                if (null != onlineStatusSource) {
                    onlineStatusSource.removeObserver(onlineStatusObserver);
                    onlineStatusSource = null;
                }
                onlineStatusSource = liveData;
                onlineStatusSource.observeForever(onlineStatusObserver);
            }
        } else {
            notifyFriendListCallbacks();
            showEmptyFriendList();
        }
    }

    /**
     * Merges a status update and drops entries whose timestamp is more than ten minutes from now
     * in either direction, then writes the remaining state into each friend item. For example, an
     * entry updated eleven minutes ago is removed, so its friend's item gets null online info. It
     * is synchronized with applyFriendList so the items read here are not replaced mid-update.
     */
    @MainThread
    private synchronized void onOnlineStatusChanged(Map<Long, UserOnlineDBBean> map) {
        onlineStatusMap.putAll(map);
        List<Long> needRemovedRoomKeys = new ArrayList<>(10);
        Set<Map.Entry<Long, UserOnlineDBBean>> entrySet = onlineStatusMap.entrySet();
        for (Map.Entry<Long, UserOnlineDBBean> entry : entrySet) {
            if (Math.abs(entry.getValue().getUpdateTimestamp() - System.currentTimeMillis()) > 10 * 60 * 1000) {
                needRemovedRoomKeys.add(entry.getKey());
            }
        }
        for (Long key : needRemovedRoomKeys) {
            onlineStatusMap.remove(key);
        }
        MLog.debug(TAG, "friends online status: " + onlineStatusMap.toString());

        // latestItems is preferred because a list just posted by applyFriendList may not be the
        // LiveData value yet; updating the older value would leave the new items without online
        // info.
        List<ContactItem> list = latestItems != null ? latestItems : friendListLiveData.getValue();
        if (list != null && !list.isEmpty()) {
            for (ContactItem contactItem : list) {
                if (contactItem instanceof FriendItemModel) {
                    FriendItemModel friendItem = (FriendItemModel) contactItem;
                    long uid = friendItem.getUid();
                    friendItem.setOnlineInfo(onlineStatusMap.get(uid));
                }
            }
            // The items are changed in place and the same list is posted again so observers
            // redraw.
            friendListLiveData.postValue(list);
        }
    }

    /**
     * Answers and removes every queued uid request. For each live listener with uids, each uid
     * maps to 1 if it is in friendUids and 0 otherwise; for example, uids [5, 7] with only 7 a
     * friend give [0, 1]. A request whose listener was collected or whose uid list is empty is
     * dropped without a call.
     */
    private synchronized void notifyFriendListCallbacks() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "notifyCallback friend return lifeCallback");
        }
        synchronized (pendingCallbacks) {
            if (pendingCallbacks == null || pendingCallbacks.isEmpty()) {
                return;
            }
            Iterator<UidRequest> iterator = pendingCallbacks.iterator();
            while (iterator.hasNext()) {
                UidRequest request = iterator.next();
                if (request != null && request.listenerRef != null && request.listenerRef.get() != null) {
                    if (request.uids != null && !request.uids.isEmpty()) {
                        IdListChangeListener listener = request.listenerRef.get();
                        List<Long> uids = request.uids;
                        List<Integer> types = new ArrayList<>();
                        for (Long uid : uids) {
                            if (friendUids.contains(uid)) {
                                types.add(1);
                            } else {
                                types.add(0);
                            }
                        }
                        if (friendsLoaded) {
                            listener.onIdsAndTypesChanged(uids, types);
                        } else {
                            listener.onIdsChangedWithType(uids, 0);
                        }
                    }
                }
                iterator.remove();
            }
        }
    }

    private synchronized void processFriendList(FriendInfoList result) {
        loadRecentMessages(result);
    }




    /**
     * Replaces friendInfos with the new friends, builds the display items and records them in
     * latestItems before posting, so online updates that arrive before the post lands still reach
     * these items. It is called from the background classification, hence postValue.
     */
    private synchronized void applyFriendList(FriendInfoList result, List<Long> usedUids, List<Long> noUsedUids) {
        List<FriendInfo> list = new ArrayList<>(result.getFriendList().size() + 1);
        List<FriendInfo> resultFriendList = result.getFriendList();
        list.addAll(resultFriendList);
        friendInfos.clear();
        friendInfos.addAll(list);
        List<ContactItem> sortedList = buildListItems(list, usedUids, noUsedUids);
        latestItems = sortedList;
        // 扔到主线程
        friendListLiveData.postValue(sortedList);
    }

    /**
     * Used when the friend list is empty. With no friends, the built items are just the title with
     * a count of 0 and the public chat item.
     */
    private synchronized void showEmptyFriendList() {
        List<FriendInfo> resultFriendList = new ArrayList<>(1);
        friendInfos.clear();
        friendInfos.addAll(resultFriendList);
        List<ContactItem> sortedList = buildListItems(resultFriendList, null, null);
        // 扔到主线程
        friendListLiveData.postValue(sortedList);
    }

    /**
     * Builds the display order: a title with the friend count, the public chat item, then friends
     * marked new or found in usedUids. If any friend exists, a header follows, then the remaining
     * friends in their original order. noUsedUids only sizes a list, so friends in neither group
     * also go after the header. Example: with 3 friends and one of them in usedUids, the order is
     * title, public chat, that friend, header, the other two.
     */
    private List<ContactItem> buildListItems(List<FriendInfo> resultFriendList, List<Long> usedUids, List<Long> noUsedUids) {
        if (usedUids == null) usedUids = new ArrayList<>(1);

        List<ContactItem> usedFriendItems = new ArrayList<>(usedUids.size());
        List<ContactItem> noUsedFriendItems = new ArrayList<>(noUsedUids == null ? 0 : noUsedUids.size());


        TextItemModel titleItem = new TextItemModel();
        titleItem.setText(ResourceUtils.getString(R.string.title_have_friends, resultFriendList.size()));
        usedFriendItems.add(titleItem);
        //add public item
        usedFriendItems.add(new FriendItemModel(createPublicChatFriend()));
        TreeMap<Long, ContactItem> usedFriendItemsTempMap = new TreeMap<>();
        List<ContactItem> noUsedFriendItemsTempMap = new ArrayList<>();
        for (int i = 0; i < resultFriendList.size(); i++) {
            FriendInfo friendInfo = resultFriendList.get(i);
            FriendItemModel item = new FriendItemModel(friendInfo);
            long uid = item.getUid();
            // Online states that came before this list was built apply to its new items too.
            item.setOnlineInfo(onlineStatusMap.get(uid));
            if (friendInfo.isNew() || usedUids.contains(uid)) {
                usedFriendItems.add(item);
            } else {
                noUsedFriendItems.add(item);
            }
        }
        //add header
        if (usedFriendItems.size() + noUsedFriendItems.size() > 2) {
            // The title and public chat item already count for two, so the header appears only
            // when at least one friend was added.
            usedFriendItems.add(new HeaderItemModel());
        }

        usedFriendItems.addAll(noUsedFriendItems);
        return usedFriendItems;
    }


    // Loads all stored messages of the current user, then classifies the friends off the main thread
    private void loadRecentMessages(FriendInfoList info) {
        IDBService idbService = ServiceManagerProxy.getService(IDBService.class);

        // A null box for the current user ends the load here, so applyFriendList is not reached
        // and the list keeps its previous value.
        MyBox<ImMessageDBBean> imMessageDBBeanMyBox = idbService.boxForCurUser(ImMessageDBBean.class);
        if (imMessageDBBeanMyBox != null) {
            // 加载消息列表
            imMessageDBBeanMyBox.getAll(new MyBox.IGetItemsCallBack<ImMessageDBBean>() {
                @Override
                public void onLoaded(final ArrayList<ImMessageDBBean> imMessageDBBeans) {
                    // The classification scans every message for every uid, so it is moved onto
                    // the task executor.
                    YYTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            classifyFriendsByMessage(info, imMessageDBBeans);
                        }
                    });

                }
            });
        }
    }

    // Splits friends into used and unused uids by their chat history
    private void classifyFriendsByMessage(FriendInfoList info, List<ImMessageDBBean> list)
    {
        // A uid goes to notUsedUids if the first message found in its session is older than six
        // months. It goes to usedUids once recent messages both sent by the user and sent by the
        // other side are found, and to neither list otherwise. Messages are checked in the order
        // the box returned them; for example, a session whose only recent messages were sent by
        // the user stays in neither list.
        long now = System.currentTimeMillis();
        List<Long> usedUids = new ArrayList<>();
        List<Long> notUsedUids = new ArrayList<>();
        if (FP.empty(list)) {
        }
        List<Long> uids = new ArrayList<>(info.getUidList());
        // public chat uid
        uids.add(10L);
        long currentUid = AccountUtil.getUid();

        for (Long uid : uids) {
            String sessionId = Utils.getSessionId(currentUid, uid);
            boolean sendbyMe = false;
            boolean notsendbyMe = false;
            for (ImMessageDBBean dbBean : list) {
                if (StringUtils.equal(sessionId, dbBean.getSessionId())) {
                    if (isOlderThanThreshold(now, dbBean.getClientSendTime())) {
                        notUsedUids.add(uid);
                        break;
                    } else {
                        if (dbBean.isSendByMe()){
                            sendbyMe=true;
                        }
                        else {
                            notsendbyMe=true;
                        }
                        if (sendbyMe&&notsendbyMe){
                            usedUids.add(uid);
                            break;
                        }
                    }

                }
            }
        }
        applyFriendList(info, usedUids, notUsedUids);
    }

    /**
     * The delta is positive when time is in the past; a future send time gives a negative delta
     * and never counts as old. Example: a message from seven months ago exceeds the six-month
     * threshold.
     */
    private boolean isOlderThanThreshold(long now, long time) {
        long delta = now - time;
        return delta > inactiveThresholdMillis;
    }

    /**
     * Also triggers the first load, so callers get the observable list that fills in when the
     * result arrives.
     */
    public ObservableList<FriendInfo> getFriendInfos() {
        loadFriends();
        return friendInfos;
    }

    /**
     * Answers at once when the friend list is loaded; otherwise it queues the request and starts a
     * load. A request whose listener was collected is ignored. An empty or null uid list gets
     * onIdsChangedWithType with type 1 immediately.
     */
    public void requestUidStatus(UidRequest request) {
        if (request.listenerRef == null || request.listenerRef.get() == null) {
            return;
        }
        List<Long> uids = request.uids;
        IdListChangeListener listener = request.listenerRef.get();
        if (uids == null || uids.isEmpty()) {
            if (listener != null)
                listener.onIdsChangedWithType(uids, 1);
            return;
        }
        if (friendsLoaded) {
            List<Integer> types = new ArrayList<>();
            for (Long uid : uids) {
                if (friendUids.contains(uid)) {
                    types.add(1);
                } else {
                    types.add(0);
                }
            }
            listener.onIdsAndTypesChanged(uids, types);
        } else {
            synchronized (pendingCallbacks) {
                // The new request wraps the listener taken above, so the queued entry still holds
                // it only weakly.
                pendingCallbacks.add(new UidRequest(listener, uids));
            }
            loadFriends();
        }
    }

    /**
     * Forces a fresh friend request on every start without going through loadFriends' guards, and
     * refreshes channel ownership.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestFriendList(true);
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.CHANNEL_CREATE_SUCCESS, this);
        //初始化room permission
        checkChannelCreatePermission();
    }


    /**
     * Builds the pinned public chat entry with uid 10 and relationship 1, labelled with the public
     * chat name string.
     */
    private FriendInfo createPublicChatFriend() {
        UserInfoBean userInfo1 = new UserInfoBean();
        userInfo1.setRelationship(1);
        userInfo1.setUid(10L);
        userInfo1.setNick(ResourceUtils.getString(R.string.public_chat_name));
        FriendInfo imFriendInfo = new FriendInfo(userInfo1, false);
        return imFriendInfo;
    }


    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getGlobalInstance().unregister(NotificationIdDef.CHANNEL_CREATE_SUCCESS, this);
    }

    /**
     * Clears the lists, latestItems and loading flags tied to the previous account, so the next
     * loadFriends requests the new account's friends. The online-status source and map are not
     * reset here.
     */
    @Override
    protected void onAccountChanged() {
        super.onAccountChanged();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "resetWhenLogout");
        }
        friendListLiveData.setValue(new ArrayList<>());
        latestItems = null;
        friendInfos.clear();
        friendUids.clear();
        friendsLoaded = false;
        requesting = false;
    }

    /**
     * Registered through REGISTER_FRIEND_LIST_OBS notifications; it receives the live friendUids
     * list itself on each change.
     */
    public interface FriendListListener {
        void onFriendUidsChanged(List<Long> uids);
    }

    /**
     * Pairs uids with a weakly held listener, so a queued request does not keep its listener
     * alive.
     */
    public static class UidRequest {
        private WeakReference<IdListChangeListener> listenerRef;
        private List<Long> uids;

        public UidRequest(IdListChangeListener listener, List<Long> uids) {
            listenerRef = new WeakReference<>(listener);
            this.uids = uids;
        }
    }


    /**
     * Removes the given listener's reference along with any cleared references found before it;
     * cleared references after the match stay until notifyListeners prunes them. A null argument
     * is logged and ignored.
     */
    private void removeListener(@Nullable FriendListListener friendListListener) {
        if (friendListListener == null) {
            MLog.error(TAG, "unregisterFriendListObs obs null");
            return;
        }
        synchronized (listeners) {
            //清除引用为空的listener
            List<WeakReference<FriendListListener>> removeRefs = new ArrayList<>();
            for (WeakReference<FriendListListener> ref : listeners) {
                if (ref == null || ref.get() == null) {//引用为空,收集到无效集合中
                    removeRefs.add(ref);
                } else {//引用不为空,找到要取消的listener,添加到集合中,跳出循环
                    if (ref.get() == friendListListener) {
                        removeRefs.add(ref);
                        break;
                    }
                }
            }
            //删除无效集合的
            if (!removeRefs.isEmpty()) {
                listeners.removeAll(removeRefs);
            }
        }
    }

    /**
     * Calls each live listener with friendUids and removes cleared references during the same
     * pass. The callbacks run while the listeners lock is held.
     */
    private void notifyListeners() {
        synchronized (listeners) {
            if (listeners.isEmpty()) return;

            Iterator<WeakReference<FriendListListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<FriendListListener> ref = iterator.next();
                if (ref != null && ref.get() != null) {
                    ref.get().onFriendUidsChanged(friendUids);
                } else {
                    iterator.remove();
                }
            }
        }
    }

}
