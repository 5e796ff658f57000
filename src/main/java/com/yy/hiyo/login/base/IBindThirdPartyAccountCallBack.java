package com.yy.hiyo.login.base;

/** How binding a third-party account (Facebook, Zalo) ended. */
public interface IBindThirdPartyAccountCallBack {
    /** The third-party account is bound to another app account. */
    int ERROR_ACCOUNT_HAS_BIND_OTHER = 20413;
    /** The user has bound such an account already. */
    int ERROR_BIND_REPEATEDLY = 20412;
    /** The third-party account is used by another app account. */
    int ERROR_SOCIAL_LINE_ACCOUNT_HAS_USED = 20410;
    /** The account's token ran out, or another account is asked for: switch accounts. */
    int ERROR_AUTH_EXPIRE = 20422;

    void onSuccess();

    /**
     * ERROR_AUTH_EXPIRE here has the same value as
     * IThirdPartyAuthorizationCallBack.ERROR_AUTH_EXPIRE, so either constant matches.
     */
    void onError(int errCode, Exception exception);

    /**
     * A cancel comes here, not through onError.
     */
    void onCancel();
}
