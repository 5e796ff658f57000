// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im;

import androidx.annotation.NonNull;

/**
 * A failure reported to a completion: a code and a description. The codes below 2000 are the
 * SDK's own; any other code is the one the server refused the request with.
 */
public final class Error {
    /** An exception happened, or a reply came for a user who is no longer signed in. */
    public static final int CODE_EXCEPTION = 1000;
    /** The SDK is not initialized, not opened, or opened for someone else. */
    public static final int CODE_INVALID_STATE = 1001;
    /** A request could not be encoded, or a reply could not be read. */
    public static final int CODE_BAD_DATA = 1002;
    /** The request failed on the way (after the channel gave up retrying). */
    public static final int CODE_IO = 1003;
    /** An argument the call needs is missing or has the wrong kind. */
    public static final int CODE_INVALID_ARGUMENT = 1004;
    /** The request timed out. */
    public static final int CODE_TIMEOUT = 1005;
    /** No Channel is registered, so nothing can reach the server. */
    public static final int CODE_NO_CHANNEL = 1006;

    public final int code;
    public final String desc;
    /** What the error is about (a request, a reply, an exception); only shown in toString. */
    public final Object detail;

    public Error(int code, String desc) {
        this(code, desc, null);
    }

    public Error(int code, String desc, Object detail) {
        this.code = code;
        this.desc = desc == null ? "" : desc;
        this.detail = detail;
    }

    @NonNull
    @Override
    public String toString() {
        return "Error{code=" + code + ", desc=" + desc + (detail != null ? ", detail=" + detail : "") + "}";
    }
}
