/*
 * Hears a CIM request: its raw reply bytes on the main thread, or whether to retry.
 */
package com.yy.hiyo.proto.callback;

import androidx.annotation.Nullable;

public interface ICIMProtoCallback<T> {
    void onResponse(@Nullable T body);

    boolean retryWhenTimeout(boolean canRetry);

    boolean retryWhenError(boolean canRetry, String reason, int code);
}
