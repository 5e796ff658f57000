package com.yy.hiyo.channel.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** How to enter a channel (room): which one, from where, and what to bring along. */
public class EnterParam {
    /**
     * roomId is held as given and not checked; it may be null.
     */
    public final String roomId;
    /** Where the user enters from (an entry number the channel module reports). */
    public final int entry;
    /** Whether leaving the room goes back to the list it was entered from. */
    public final boolean isBackToList;
    /** What the room is entered with (a recommendation token, say). */
    public final Map<String, Object> extra;
    /** The room's password, or the token an invite carries in its place. */
    public final String password;
    public final String pwdToken;
    /** The uid of the user whose tips the room shows (the inviter). */
    public final long showTipsUis;
    public final boolean isInvited;
    /** Where the user joins the room's members from, as the channel module reports it. */
    public final String joinMemberFrom;

    /**
     * extra is copied into a new map, so later putExtra calls on the same builder leave this param
     * untouched.
     */
    private EnterParam(Builder builder) {
        roomId = builder.roomId;
        entry = builder.entry;
        isBackToList = builder.isBackToList;
        extra = new HashMap<>(builder.extra);
        password = builder.password;
        pwdToken = builder.pwdToken;
        showTipsUis = builder.showTipsUis;
        isInvited = builder.isInvited;
        joinMemberFrom = builder.joinMemberFrom;
    }

    /** Adds to what the room is entered with. */
    public void setExtra(String key, Object value) {
        // extra is a mutable HashMap with no locking. A change here is seen by every holder of
        // this param, but not by the builder.
        extra.put(key, value);
    }

    /**
     * Unset fields default to: entry 0, flags false, showTipsUis 0, strings null, extra empty.
     */
    public static Builder of(String roomId) {
        return new Builder(roomId);
    }

    public static class Builder {
        private final String roomId;
        private int entry;
        private boolean isBackToList;
        private final Map<String, Object> extra = new HashMap<>();
        private String password;
        private String pwdToken;
        private long showTipsUis;
        private boolean isInvited;
        private String joinMemberFrom;

        private Builder(String roomId) {
            this.roomId = roomId;
        }

        public Builder entry(int entry) {
            this.entry = entry;
            return this;
        }

        public Builder isBackToList(boolean isBackToList) {
            this.isBackToList = isBackToList;
            return this;
        }

        public Builder putExtra(String key, Object value) {
            // A repeated key replaces the earlier value.
            extra.put(key, value);
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder pwdToken(String pwdToken) {
            this.pwdToken = pwdToken;
            return this;
        }

        public Builder showTipsUis(long showTipsUis) {
            this.showTipsUis = showTipsUis;
            return this;
        }

        public Builder isInvited(boolean isInvited) {
            this.isInvited = isInvited;
            return this;
        }

        public Builder joinMemberFrom(String joinMemberFrom) {
            this.joinMemberFrom = joinMemberFrom;
            return this;
        }

        /**
         * Each build takes its own copy of extra, so one builder can build several params.
         */
        public EnterParam build() {
            return new EnterParam(this);
        }
    }

    /** Entering roomId from entry. */
    public static EnterParam obtain(String roomId, int entry) {
        return of(roomId).entry(entry).build();
    }
}
