package com.yy.socialplatformbase.callback;

import com.yy.socialplatformbase.data.LoginSuccessResult;

/** The answer to signing in on a platform. */
public interface ILoginCallBack {
    void onSuccess(LoginSuccessResult result);

    /**
     * The user left sign-in; unlike onError, this carries no code.
     */
    void onCancel();

    void onError(int errorCode, Exception e);
}
