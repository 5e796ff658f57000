package com.yy.hiyo.wallet.base.revenue.gift.event;

/** The answer to a gift request. */
public interface IGiftCallback<T> {
    /**
     * The result is the request's type, e.g. LoadGiftResult for loadGiftList.
     */
    void onSucceed(T result);

    void onFailed(int errorCode, String errorTips);
}
