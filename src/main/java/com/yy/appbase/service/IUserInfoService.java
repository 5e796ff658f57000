package com.yy.appbase.service;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.callback.OnProfileListCallback;

/** Users' profiles. */
public interface IUserInfoService {
    /** The profile of uid as kept; callback, when given, is answered when it is fetched. */
    UserInfoBean getUserInfo(long uid, OnProfileListCallback callback);
}
