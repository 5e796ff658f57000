package com.yy.hiyo.login.base;

/** How binding a third-party account (Facebook, Zalo) ended. */
public interface IBindThirdPartyAccountCallBack {
    void onSuccess();

    void onError(int errCode, Exception exception);

    void onCancel();
}
