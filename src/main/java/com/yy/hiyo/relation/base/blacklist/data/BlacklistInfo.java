/*
 * Pairs a uid with its blocked flag, as IBlacklistService.isInBlacklist returns it; both are set
 * once in the constructor and only read after that.
 */
package com.yy.hiyo.relation.base.blacklist.data;

/**
 * Whether the signed-in user has blocked a user.
 */
public class BlacklistInfo {
    private final long uid;
    private final boolean inBlacklist;

    public BlacklistInfo(long uid, boolean inBlacklist) {
        this.uid = uid;
        this.inBlacklist = inBlacklist;
    }

    public long getUid() {
        return uid;
    }

    public boolean getInBlacklist() {
        return inBlacklist;
    }
}
