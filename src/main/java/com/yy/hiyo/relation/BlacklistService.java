package com.yy.hiyo.relation;

import com.yy.hiyo.relation.base.blacklist.IBlacklistService;
import com.yy.hiyo.relation.base.blacklist.data.BlacklistInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The relation module's blacklist, plainly: a list kept in memory for the life of the process.
 * The list given out is the live one, so whoever blocks a user adds the uid to it.
 */
public class BlacklistService implements IBlacklistService {
    /**
     * Copy-on-write, so a caller can add uids through getBlacklist while others iterate over it or
     * call contains, with no lock.
     */
    private final List<Long> mBlacklist = new CopyOnWriteArrayList<>();

    @Override
    public List<Long> getBlacklist() {
        return mBlacklist;
    }

    @Override
    public BlacklistInfo isInBlacklist(long uid) {
        // The uid is boxed, and contains compares by value, so any Long equal to uid matches.
        return new BlacklistInfo(uid, mBlacklist.contains(uid));
    }
}
