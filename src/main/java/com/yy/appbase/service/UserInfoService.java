package com.yy.appbase.service;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.callback.OnProfileListCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user module's profiles, plainly: the profiles kept on this device. A user not yet kept gets
 * a profile holding just the uid, which a fetch from the server would complete (no such request
 * is answered here).
 */
public class UserInfoService implements IUserInfoService {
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
        UserInfoBean kept = mUsers.computeIfAbsent(uid, id -> {
            UserInfoBean info = new UserInfoBean();
            info.setUid(id);
            return info;
        });
        // The kept profile is the answer: the callback hears it on the main thread.
        if (callback != null) {
            com.yy.base.taskexecutor.YYTaskExecutor.postToMainThread(
                    () -> callback.onUISuccess(java.util.Collections.singletonList(kept)));
        }
        return kept;
    }
}
