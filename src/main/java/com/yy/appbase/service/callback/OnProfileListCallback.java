package com.yy.appbase.service.callback;

import com.yy.appbase.data.UserInfoBean;

import java.util.List;

import okhttp3.Call;

/**
 * The answer to a request for profiles of IUserInfoService: the profiles (on the main thread), or
 * why there are none.
 */
public abstract class OnProfileListCallback {
    public abstract void onUISuccess(List<UserInfoBean> list);

    /**
     * Does nothing by default, so a caller that wants only profiles overrides onUISuccess alone.
     */
    public void onError(Call call, Exception e, int code) {
    }

    /**
     * The server answered, but not with profiles.
     */
    public void onResponseError(int code, String msg, String errorTip) {
    }
}
