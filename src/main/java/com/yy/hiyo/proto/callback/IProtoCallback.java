package com.yy.hiyo.proto.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.wire.AndroidMessage;

/**
 * Answer of a request: send() answers with onResponse(message), sendRpc() with
 * onResponse(message, code, reason). A retry method returning true sends the request again.
 */
public abstract class IProtoCallback<T extends AndroidMessage> {
    public void onResponse(@Nullable T message) {
    }

    public void onResponse(@NonNull T message, long code, String reason) {
    }

    /**
     * Both retry methods return false by default, so a request is sent again only when a subclass
     * returns true.
     */
    public boolean retryWhenTimeout(boolean canRetry) {
        return false;
    }

    public boolean retryWhenError(boolean canRetry, String reason, int code) {
        return false;
    }
}
