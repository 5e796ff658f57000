package com.yy.hiyo.proto;

/**
 * The connection to the backend: a request goes out as its message type and bytes, and comes back
 * as a reply. The backend pushes to ProtoManager's onNotify and onCIMNotify.
 */
public interface ITransport {
    /**
     * The reply comes back from this call itself, and ProtoManager reads it on the caller's
     * thread.
     */
    Reply request(long uid, String type, byte[] body);

    Reply requestCIM(long uid, String service, String function, byte[] body);

    /** The server's current time, which the client syncs to on connecting. */
    long serverTime();

    final class Reply {
        /** 0 on success; else the error, with no body. */
        public final long code;
        /**
         * The reason is the error text passed to retryWhenError.
         */
        public final String reason;
        /**
         * The type is the reply message's class name. ProtoManager loads that class to decode the
         * body.
         */
        public final String type;
        public final byte[] body;

        public Reply(long code, String reason, String type, byte[] body) {
            this.code = code;
            this.reason = reason;
            this.type = type;
            this.body = body;
        }
    }
}
