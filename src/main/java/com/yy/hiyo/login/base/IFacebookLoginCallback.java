package com.yy.hiyo.login.base;

/** The answer to signing in with Facebook. */
public interface IFacebookLoginCallback {
    void onSuccess();

    void onCancel();

    /**
     * Unlike the bind callbacks, the code here is a string.
     */
    void onError(String code, String message);
}
