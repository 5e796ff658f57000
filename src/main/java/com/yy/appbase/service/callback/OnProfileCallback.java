package com.yy.appbase.service.callback;

import com.yy.appbase.kvo.UserInfoKS;

import java.util.List;

/**
 * The answer to a profile request: the profiles, or an error.
 */
public interface OnProfileCallback {
    void onSuccess(int id, List<UserInfoKS> userInfos);

    /**
     * The request failed; result is its code and message says why.
     */
    void onFail(int result, String message, String error);

    /** Tells this request from others. */
    int id();
}
