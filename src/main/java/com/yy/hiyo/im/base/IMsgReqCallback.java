package com.yy.hiyo.im.base;

/** The result of one IM request. */
public interface IMsgReqCallback<T> {
    void onSucceed(T result);

    /**
     * Called when the request fails, with its error code and text.
     */
    void onFailed(long code, String reason);
}
