/*
 * Subclasses override onError and onResponse; onError gets the name plus " timeout" with
 * CODE_TIMEOUT when there is no connection, or the server's reason and code.
 */
package com.yy.hiyo.proto.callback;

import com.squareup.wire.AndroidMessage;

/**
 * A callback that never retries and reports both a timeout and an error to onError.
 */
public class SimpleProtoCallback<T extends AndroidMessage> extends IProtoCallback<T> {
    /**
     * onError also gets -1, with the exception's text, for a reply ProtoManager can't decode.
     */
    public static final int CODE_TIMEOUT = -1;
    private final String mName;

    public SimpleProtoCallback() {
        this("");
    }

    public SimpleProtoCallback(String name) {
        mName = name;
    }

    public void onError(String reason, int code) {
    }

    @Override
    public boolean retryWhenTimeout(boolean canRetry) {
        onError(mName + " timeout", CODE_TIMEOUT);
        return false;
    }

    @Override
    public boolean retryWhenError(boolean canRetry, String reason, int code) {
        onError(reason, code);
        return false;
    }
}
