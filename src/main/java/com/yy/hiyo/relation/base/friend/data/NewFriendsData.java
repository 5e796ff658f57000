package com.yy.hiyo.relation.base.friend.data;

import com.yy.base.event.kvo.KvoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends made since the friends pages were last seen. mNewFriendsUids is replaced (never
 * changed in place) with setValue, so its watchers see each insert.
 */
public class NewFriendsData extends KvoSource {
    /**
     * Starts as an empty list, not null, so readers before any insert see no uids.
     */
    public List<Long> mNewFriendsUids = new ArrayList<>();
}
