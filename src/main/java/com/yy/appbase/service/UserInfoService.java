/*
 * Caches profiles and online states by uid and fetches what is missing. getUserInfo returns the
 * kept profile at once; while its nick is null it starts one HTTP request per uid, however many
 * callers ask meanwhile, and the answer fills the kept object in place for every waiting callback.
 * The list form runs the single form per uid and answers once all have ended. getOnlineStatus
 * posts kept states, asks the online service for the rest and publishes the merged map.
 */
package com.yy.appbase.service;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.HttpUtil;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.service.callback.OnGetGuideTypeCallback;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.data.UserOnlineDBBean;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import net.ihago.user.srv.online.GetOnlineStatusReq;
import net.ihago.user.srv.online.GetOnlineStatusRes;
import net.ihago.user.srv.online.OnlineStatus;

/**
 * The user module's profiles, plainly: the profiles kept on this device. A user not yet kept gets
 * a profile holding just the uid, which the server's answer (URL_PROFILES) completes in place;
 * whoever asked with a callback hears it. Online states are asked of the server
 * (net.ihago.user.srv.online).
 */
public class UserInfoService implements IUserInfoService {
    private static final String TAG = "UserInfoService";
    private static final String ONLINE_SERVICE = "net.ihago.user.srv.online";
    /** The profiles of the users "uids" (comma-separated) names: {users: [{uid, nick, avatar, sex}]}. */
    public static final String URL_PROFILES = "/user/profiles";
    /**
     * Profiles by uid, filled by callers and by network answers; an entry whose nick is null is a
     * placeholder holding just its uid.
     */
    private final Map<Long, UserInfoBean> mUsers = new ConcurrentHashMap<>();
    /** The callbacks waiting for a profile being asked for, by uid. */
    private final Map<Long, List<OnProfileListCallback>> mAsking = new HashMap<>();

    /** The answer of URL_PROFILES. */
    public static class Profiles {
        public List<UserInfoBean> users;
    }

    /** Keeps (or replaces) a profile. */
    public void putUserInfo(UserInfoBean info) {
        // A null profile is ignored; a request already under way keeps completing the object it
        // started with, not the one put here.
        if (info != null) {
            mUsers.put(info.getUid(), info);
        }
    }

    @Override
    public UserInfoBean getUserInfo(long uid, OnProfileListCallback callback) {
        // Uids of zero or less are no users: null comes back and the callback never hears.
        if (uid <= 0) {
            return null;
        }
        // computeIfAbsent makes the placeholder atomically, so concurrent callers for one uid
        // share the object the request later fills.
        UserInfoBean kept = mUsers.computeIfAbsent(uid, id -> {
            UserInfoBean info = new UserInfoBean();
            info.setUid(id);
            return info;
        });
        if (kept.getNick() != null) {
            // The kept profile is the answer: the callback hears it on the main thread.
            if (callback != null) {
                YYTaskExecutor.postToMainThread(() -> callback.onUISuccess(Collections.singletonList(kept)));
            }
            return kept;
        }
        // Only the first caller for a uid starts a request; callers arriving before its answer
        // just join the list, so three calls for uid 7 make one request and three callbacks. The
        // list is made even without a callback, marking the uid as asked.
        synchronized (mAsking) {
            List<OnProfileListCallback> waiting = mAsking.get(uid);
            boolean asked = waiting != null;
            if (!asked) {
                waiting = new ArrayList<>();
                mAsking.put(uid, waiting);
            }
            if (callback != null) {
                waiting.add(callback);
            }
            if (asked) {
                return kept;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("uids", String.valueOf(uid));
        HttpUtil.httpReq(URL_PROFILES, params, Profiles.class, new INetRespCallback<Profiles>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // answered takes the list out before use, so a call after this point starts a new
                // request rather than waiting on this one.
                List<OnProfileListCallback> waiting = answered(uid);
                for (OnProfileListCallback c : waiting) {
                    c.onError(call, e, id);
                }
            }

            @Override
            public void onResponse(String url, BaseResponseBean<Profiles> response, int id) {
                List<OnProfileListCallback> waiting = answered(uid);
                // Any missing part counts as a failure; with no answer at all the callbacks get
                // code -1 and an empty message.
                if (response == null || !response.isSuccess() || response.data == null || response.data.users == null) {
                    MLog.warn(TAG, "profile of %d: %s", uid, response == null ? "no answer" : response.message);
                    for (OnProfileListCallback c : waiting) {
                        c.onResponseError(response == null ? -1 : response.code, response == null ? "" : response.message, url);
                    }
                    return;
                }
                // Only the entry for this uid is copied, field by field, into kept, so everyone
                // already holding kept sees the profile complete.
                for (UserInfoBean user : response.data.users) {
                    if (user.getUid() == uid) {
                        kept.setNick(user.getNick());
                        kept.setAvatar(user.getAvatar());
                        kept.setSex(user.getSex());
                    }
                }
                for (OnProfileListCallback c : waiting) {
                    c.onUISuccess(Collections.singletonList(kept));
                }
            }
        });
        // The placeholder comes back at once; its nick stays null until the answer arrives.
        return kept;
    }

    private List<OnProfileListCallback> answered(long uid) {
        synchronized (mAsking) {
            List<OnProfileListCallback> waiting = mAsking.remove(uid);
            return waiting == null ? new ArrayList<>() : waiting;
        }
    }

    /** The online states learnt, by uid. */
    private final Map<Long, UserOnlineDBBean> mOnline = new ConcurrentHashMap<>();

    @Override
    public LiveData<Map<Long, UserOnlineDBBean>> getOnlineStatus(List<Long> uids, boolean refresh) {
        // Each call gets its own LiveData, which may hear twice: the kept states first, then the
        // merged answer.
        final MutableLiveData<Map<Long, UserOnlineDBBean>> data = new MutableLiveData<>();
        final List<Long> asked = new ArrayList<>();
        Map<Long, UserOnlineDBBean> known = new HashMap<>();
        for (Long uid : uids) {
            UserOnlineDBBean status = mOnline.get(uid);
            if (status != null) {
                known.put(uid, status);
            }
            // With refresh every uid is asked again even when a state is kept; without it only
            // uids with no kept state are.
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
                // A null answer leaves the LiveData with the kept states only; no error is
                // signalled.
                if (res == null) {
                    return;
                }
                // Fresh states overwrite kept ones in a copy of known: for uids [1, 2] with only 1
                // kept and refresh off, the map holds 1's kept state and 2's new one.
                Map<Long, UserOnlineDBBean> states = new HashMap<>(known);
                long now = System.currentTimeMillis();
                for (OnlineStatus status : res.statuses) {
                    UserOnlineDBBean bean = new UserOnlineDBBean();
                    // A missing uid becomes 0 and a missing online flag counts as offline; all
                    // states of one answer share one timestamp.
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

    @Override
    public void getUserInfo(List<Long> uids, OnProfileListCallback callback) {
        final List<UserInfoBean> list = new ArrayList<>();
        final List<Long> asked = new ArrayList<>();
        if (uids != null) {
            for (Long uid : uids) {
                // Null and non-positive uids are dropped; with none left the callback hears an
                // empty list on the main thread.
                if (uid != null && uid > 0) {
                    asked.add(uid);
                }
            }
        }
        if (asked.isEmpty()) {
            if (callback != null) {
                YYTaskExecutor.postToMainThread(() -> callback.onUISuccess(list));
            }
            return;
        }
        // Each profile is answered on the main thread; the list (as kept, in the order asked) is
        // answered with the last one.
        final int[] left = {asked.size()};
        OnProfileListCallback each = new OnProfileListCallback() {
            @Override
            public void onUISuccess(List<UserInfoBean> answer) {
                done();
            }

            @Override
            public void onError(Call call, Exception e, int code) {
                done();
            }

            @Override
            public void onResponseError(int code, String msg, String errorTip) {
                done();
            }

            private void done() {
                if (--left[0] == 0 && callback != null) {
                    for (Long uid : asked) {
                        list.add(mUsers.get(uid));
                    }
                    callback.onUISuccess(list);
                }
            }
        };
        for (Long uid : asked) {
            getUserInfo(uid, each);
        }
    }

    /** The answer of URL_GUIDE_TYPE. */
    public static class GuideType {
        public int type;
    }

    public static final String URL_GUIDE_TYPE = "/user/findFriendGuideType";

    @Override
    public void getFindFriendGuideType(long uid, OnGetGuideTypeCallback callback) {
        // callback is used without a null check, so it must be given.
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        HttpUtil.httpReq(URL_GUIDE_TYPE, params, GuideType.class, new INetRespCallback<GuideType>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String url, BaseResponseBean<GuideType> response, int id) {
                // A failed or empty answer is reported as a response error, with -1 and an empty
                // message when there was no answer.
                if (response != null && response.isSuccess() && response.data != null) {
                    callback.onGetGuideTypeSuccess(response.data.type);
                } else {
                    callback.onResponseError(response == null ? -1 : response.code, response == null ? "" : response.message, url);
                }
            }
        });
    }
}
