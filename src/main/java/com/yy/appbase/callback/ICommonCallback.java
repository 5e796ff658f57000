package com.yy.appbase.callback;

/**
 * The answer to a request: data on success, or an error code and reason.
 */
public interface ICommonCallback<T> {
    /**
     * args holds any extra values the answering side sends along with the data.
     */
    void onSuccess(T data, Object... args);

    void onFail(int errorCode, String errorReason, Object... args);
}
