package com.yy.appbase.service;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.ihago.user.srv.online.GetOnlineStatusReq;
import net.ihago.user.srv.online.GetOnlineStatusRes;
import net.ihago.user.srv.online.OnlineStatus;

/**
 * The user module's profiles, plainly: the profiles kept on this device. A user not yet kept gets
 * a profile holding just the uid, which a fetch from the server would complete (no such request
 * is answered here). Online states are asked of the server (net.ihago.user.srv.online).
 */
public class UserInfoService implements IUserInfoService {
    private static final String ONLINE_SERVICE = "net.ihago.user.srv.online";
    private final Map<Long, UserInfoBean> mUsers = new ConcurrentHashMap<>();

    /** Keeps (or replaces) a profile. */
    public void putUserInfo(UserInfoBean info) {
        if (info != null) {
            mUsers.put(info.getUid(), info);
        }
    }

    @Override
    public UserInfoBean getUserInfo(long uid, OnProfileListCallback callback) {
        if (uid <= 0) {
            return null;
        }
        return mUsers.computeIfAbsent(uid, id -> {
            UserInfoBean info = new UserInfoBean();
            info.setUid(id);
            return info;
        });
    }

    /** The online states learnt, by uid. */
    private final Map<Long, UserOnlineDBBean> mOnline = new ConcurrentHashMap<>();

    @Override
    public LiveData<Map<Long, UserOnlineDBBean>> getOnlineStatus(List<Long> uids, boolean refresh) {
        final MutableLiveData<Map<Long, UserOnlineDBBean>> data = new MutableLiveData<>();
        final List<Long> asked = new ArrayList<>();
        Map<Long, UserOnlineDBBean> known = new HashMap<>();
        for (Long uid : uids) {
            UserOnlineDBBean status = mOnline.get(uid);
            if (status != null) {
                known.put(uid, status);
            }
            if (refresh || status == null) {
                asked.add(uid);
            }
        }
        if (!known.isEmpty()) {
            data.postValue(known);
        }
        if (asked.isEmpty()) {
            return data;
        }
        GetOnlineStatusReq req = new GetOnlineStatusReq.Builder()
                .header(ProtoManager.getInstance().getHeader(ONLINE_SERVICE)).uids(asked).build();
        ProtoManager.getInstance().send(req, new IProtoCallback<GetOnlineStatusRes>() {
            @Override
            public void onResponse(@Nullable GetOnlineStatusRes res) {
                if (res == null) {
                    return;
                }
                Map<Long, UserOnlineDBBean> states = new HashMap<>();
                long now = System.currentTimeMillis();
                for (OnlineStatus status : res.statuses) {
                    UserOnlineDBBean bean = new UserOnlineDBBean();
                    bean.setUid(status.uid == null ? 0 : status.uid);
                    bean.setOnline(Boolean.TRUE.equals(status.online));
                    bean.setChannelId(status.channel_id);
                    bean.setChannelPlugin(status.plugin);
                    bean.setUpdateTimestamp(now);
                    mOnline.put(bean.getUid(), bean);
                    states.put(bean.getUid(), bean);
                }
                data.setValue(states);
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                return false;
            }
        });
        return data;
    }
}
