package com.yy.hiyo.relation.base.blacklist;

import java.util.List;

/** The relation module's blacklist: the uids the signed-in user has blocked. */
public interface IBlacklistService {
    /** The blocked uids, never null. */
    List<Long> getBlacklist();
}
