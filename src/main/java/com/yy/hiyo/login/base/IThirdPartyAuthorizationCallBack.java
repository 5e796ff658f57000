package com.yy.hiyo.login.base;

import com.yy.socialplatformbase.data.LoginSuccessResult;

/**
 * The answer to authorizing a bound third-party account again (a Facebook token that ran out).
 * Callers override either onSuccess form.
 */
public abstract class IThirdPartyAuthorizationCallBack {
    /** The account asked for is not the one bound: the user should switch accounts. */
    public static final int ERROR_AUTH_EXPIRE = 20422;

    public void onSuccess() {
    }

    /**
     * By default this calls the plain onSuccess, so a caller that overrides only onSuccess() still
     * hears success.
     */
    public void onSuccess(LoginSuccessResult result) {
        onSuccess();
    }

    public abstract void onCancel();

    public abstract void onError(int errorCode, Exception e);
}
