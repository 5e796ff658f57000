package com.yy.hiyo.relation.base.blacklist;

import com.yy.hiyo.relation.base.blacklist.data.BlacklistInfo;

import java.util.List;

/** The relation module's blacklist: the uids the signed-in user has blocked. */
public interface IBlacklistService {
    /** The blocked uids, never null. */
    List<Long> getBlacklist();

    /** Whether uid is blocked. */
    BlacklistInfo isInBlacklist(long uid);
}
