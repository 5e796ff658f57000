package com.yy.appbase.service;

import androidx.lifecycle.LiveData;

import com.yy.appbase.data.UserOnlineDBBean;

import java.util.List;
import java.util.Map;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.callback.OnProfileListCallback;

/** Users' profiles. */
public interface IUserInfoService {
    /** The profile of uid as kept; callback, when given, is answered when it is fetched. */
    UserInfoBean getUserInfo(long uid, OnProfileListCallback callback);

    /**
     * The online states of uids, by uid, as they are learnt from the server (refresh: ask again
     * even for users whose state is known).
     */
    LiveData<Map<Long, UserOnlineDBBean>> getOnlineStatus(List<Long> uids, boolean refresh);
}
