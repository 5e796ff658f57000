package com.yy.socialplatformbase.callback;

import com.yy.socialplatformbase.data.UserBaseInfo;

import java.util.ArrayList;

/** The answer to a platform's friend list request; error 101: the token is not valid. */
public interface IGetFirendListCallBack {
    /**
     * An ArrayList is required, so an immutable List cannot be passed.
     */
    void onSuccess(ArrayList<UserBaseInfo> users);

    void onError(int errorCode, Exception e);
}
