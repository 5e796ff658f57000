package com.yy.appbase.analogai;

import com.yy.appbase.callback.ICommonCallback;

/** The outcome of an AnalogAiModel request, told as plain success or error. */
public interface AiBehaviorCallBack extends ICommonCallback<Boolean> {
    void onSuccess();

    void onError();

    /**
     * The data and args are dropped.
     */
    @Override
    default void onSuccess(Boolean data, Object... args) {
        onSuccess();
    }

    /**
     * The error code and reason are dropped, so a caller that needs them has to implement
     * ICommonCallback itself.
     */
    @Override
    default void onFail(int errorCode, String errorReason, Object... args) {
        onError();
    }
}
