package com.yy.hiyo.relation.base.friend;

import androidx.annotation.Nullable;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.hiyo.relation.base.friend.data.FriendInfo;
import com.yy.hiyo.relation.base.friend.data.FriendInfoList;
import com.yy.hiyo.relation.base.friend.data.NewFansAndFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.ihago.room.srv.follow.GetFriendListReq;
import net.ihago.room.srv.follow.GetFriendListRes;

/**
 * The relation module's friends: the list the server keeps (users who follow each other, asked
 * with net.ihago.room.srv.follow GetFriendListReq), plus the new friends a push told of since, which
 * are marked new until they are seen.
 */
public class FriendServices implements IFriendServices {
    private static final String TAG = "FriendServices";
    private static final String SERVICE = "net.ihago.room.srv.follow";

    private final FriendInfoList mFriendList = new FriendInfoList();
    /** The uids of the server's last list. */
    private final List<Long> mServerFriends = new ArrayList<>();
    /** The friends that are new since they were last seen, in the order they came. */
    private final Set<Long> mNewFriends = new LinkedHashSet<>();
    private final Map<Long, Handler> mHandlers = new HashMap<>();
    private boolean mRequested;

    @Override
    public synchronized void addNewFriendUid(long uid) {
        if (uid > 0 && mNewFriends.add(uid)) {
            publish();
        }
    }

    @Override
    public FriendInfoList reqFriendList(boolean forceRefresh) {
        boolean ask;
        synchronized (this) {
            ask = forceRefresh || !mRequested;
            mRequested = true;
        }
        if (ask) {
            request();
        }
        return mFriendList;
    }

    private void request() {
        GetFriendListReq req = new GetFriendListReq.Builder().header(ProtoManager.getInstance().getHeader(SERVICE)).build();
        ProtoManager.getInstance().send(req, new IProtoCallback<GetFriendListRes>() {
            @Override
            public void onResponse(@Nullable GetFriendListRes res) {
                synchronized (FriendServices.this) {
                    mServerFriends.clear();
                    if (res != null) {
                        mServerFriends.addAll(res.uids);
                    }
                    MLog.info(TAG, "friends of %d: %s", AccountUtil.getUid(), mServerFriends);
                    publish();
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                MLog.warn(TAG, "friend list failed: %d %s", code, reason);
                failed();
                return false;
            }

            @Override
            public boolean retryWhenTimeout(boolean canRetry) {
                if (!canRetry) {
                    failed();
                }
                return canRetry;
            }
        });
    }

    /** No list came: the next request asks again, and the watchers get the list as it is. */
    private void failed() {
        YYTaskExecutor.postToMainThread(() -> {
            synchronized (FriendServices.this) {
                mRequested = false;
                publish();
            }
        });
    }

    /** Sets the kept list to the server's friends plus the new ones, telling its watchers. */
    private void publish() {
        IUserInfoService users = ServiceManagerProxy.getService(IUserInfoService.class);
        Set<Long> uids = new LinkedHashSet<>(mServerFriends);
        uids.addAll(mNewFriends);
        List<FriendInfo> list = new ArrayList<>();
        for (long uid : uids) {
            UserInfoBean info = users != null ? users.getUserInfo(uid, null) : null;
            if (info == null) {
                info = new UserInfoBean();
                info.setUid(uid);
            }
            list.add(new FriendInfo(info, mNewFriends.contains(uid)));
        }
        if (list.isEmpty() && Objects.equals(mFriendList.getFriendList(), list) && mFriendList.isLoaded()) {
            // An unchanged empty list would tell no one: the watchers still wait for an answer.
            mFriendList.setValue("friendList", null);
        }
        mFriendList.setValue("friendList", list);
    }

    @Override
    public synchronized INewFansAndFriendHandler getNewFansFriendHandler(long uid) {
        Handler handler = mHandlers.get(uid);
        if (handler == null) {
            handler = new Handler();
            mHandlers.put(uid, handler);
        }
        if (uid == AccountUtil.getUid()) {
            handler.counts.setFriend(mNewFriends.size());
        }
        return handler;
    }

    @Override
    public synchronized void resetNewFriends() {
        if (!mNewFriends.isEmpty()) {
            mNewFriends.clear();
            publish();
        }
    }

    private static final class Handler implements INewFansAndFriendHandler {
        final NewFansAndFriend counts = new NewFansAndFriend();
        long friendTimestamp;

        @Override
        public NewFansAndFriend getNewFansAndFriend() {
            return counts;
        }

        @Override
        public void updateFriendTimestamp() {
            friendTimestamp = System.currentTimeMillis();
        }
    }
}
