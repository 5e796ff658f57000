package com.yy.appbase.kvomodule.module;

import java.util.List;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.service.callback.OnProfileCallback;

/**
 * The user-info KVO module: users' profiles.
 */
public interface UserInfoModule {
    /**
     * The profile of uid as kept, or null; callback, when given, is answered with the fresh
     * profile.
     */
    UserInfoKS getUserInfo(long uid, OnProfileCallback callback);

    /** Keeps info as the profile of its uid when none is kept yet. */
    void updateUserInfoIfNotExist(UserInfoBean info);

    /** The profiles of uids, answered on callback. */
    void getUserInfos(List<Long> uids, OnProfileCallback callback);
}
