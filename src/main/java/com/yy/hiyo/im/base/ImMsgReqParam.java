/*
 * Holds one outgoing IM message request as fixed values made through Builder. toBuilder copies
 * every value back into a fresh Builder, so a caller can derive a changed request from an existing
 * one. The constructor copies the builder's ext map, so later calls on a reused builder do not
 * reach a param already built. Fields that are never set keep Java defaults (0, false or null),
 * except pushPayload, which starts as an empty string.
 */
package com.yy.hiyo.im.base;

import java.util.HashMap;
import java.util.Map;

/**
 * What one IM message request carries: sender and receiver, type and inner type
 * (ikxd.msg.MsgType / MsgInnerType values), the message text, the push fields and, for a revoke,
 * the message's uuid. ext holds values the senders keep for themselves (not sent).
 */
public class ImMsgReqParam {
    private final long fromUid;
    private final long toUid;
    private final int msgType;
    private final int innerType;
    private final String sessionId;
    private final String msg;
    private final String pushTitle;
    private final String pushContent;
    private final String pushPayload;
    private final boolean nopush;
    private final String uuid;
    /**
     * Only ever read through getExt; the map itself is never handed out, so its entries cannot
     * change once built.
     */
    private final Map<String, Object> ext;

    private ImMsgReqParam(Builder b) {
        fromUid = b.fromUid;
        toUid = b.toUid;
        msgType = b.msgType;
        innerType = b.innerType;
        sessionId = b.sessionId;
        msg = b.msg;
        pushTitle = b.pushTitle;
        pushContent = b.pushContent;
        pushPayload = b.pushPayload;
        nopush = b.nopush;
        uuid = b.uuid;
        // A new map, so a builder reused after build() cannot change this param's ext; only the
        // map is copied, and the stored objects are shared.
        ext = new HashMap<>(b.ext);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** A builder holding this param's values, ext included, to change some of them. */
    public Builder toBuilder() {
        // Every field is carried over; ext is added next because Builder has no setter that takes
        // a whole map.
        Builder b = new Builder().fromUid(fromUid).toUid(toUid).msgType(msgType).innerType(innerType)
                .sessionId(sessionId).msg(msg).pushTitle(pushTitle).pushContent(pushContent)
                .pushPayload(pushPayload).nopush(nopush).uuid(uuid);
        // putAll fills the new builder's own map, so ext calls on that builder leave this param
        // unchanged.
        b.ext.putAll(ext);
        return b;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getInnerType() {
        return innerType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMsg() {
        return msg;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushPayload() {
        return pushPayload;
    }

    public boolean isNopush() {
        return nopush;
    }

    public String getUuid() {
        return uuid;
    }

    /** The value kept under key, or null. */
    public Object getExt(String key) {
        // Gives null both for a key never set and for a key stored with a null value, since
        // HashMap allows both.
        return ext.get(key);
    }

    @Override
    public String toString() {
        // msg and the push texts are left out, so logging a param shows only ids, types and uuid.
        return "ImMsgReqParam{from=" + fromUid + ", to=" + toUid + ", type=" + msgType
                + ", innerType=" + innerType + ", sessionId=" + sessionId + ", uuid=" + uuid + "}";
    }

    /**
     * Each setter returns the same builder for chaining, and a later call for a field overwrites
     * an earlier one. build() can be called more than once, and each result gets its own copy of
     * ext.
     */
    public static class Builder {
        private long fromUid;
        private long toUid;
        private int msgType;
        private int innerType;
        private String sessionId;
        private String msg;
        private String pushTitle;
        private String pushContent;
        /**
         * Starts as an empty string, not null, so a param built without pushPayload still carries
         * a non-null value.
         */
        private String pushPayload = "";
        private boolean nopush;
        private String uuid;
        private final Map<String, Object> ext = new HashMap<>();

        public Builder fromUid(long fromUid) {
            this.fromUid = fromUid;
            return this;
        }

        public Builder toUid(long toUid) {
            this.toUid = toUid;
            return this;
        }

        public Builder msgType(int msgType) {
            this.msgType = msgType;
            return this;
        }

        public Builder innerType(int innerType) {
            this.innerType = innerType;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder pushTitle(String pushTitle) {
            this.pushTitle = pushTitle;
            return this;
        }

        public Builder pushContent(String pushContent) {
            this.pushContent = pushContent;
            return this;
        }

        public Builder pushPayload(String pushPayload) {
            this.pushPayload = pushPayload;
            return this;
        }

        public Builder nopush(boolean nopush) {
            this.nopush = nopush;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        /**
         * A repeated key replaces its earlier value.
         */
        public Builder ext(String key, Object value) {
            ext.put(key, value);
            return this;
        }

        public ImMsgReqParam build() {
            return new ImMsgReqParam(this);
        }
    }
}
