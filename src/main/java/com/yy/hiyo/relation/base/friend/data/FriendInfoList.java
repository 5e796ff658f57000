package com.yy.hiyo.relation.base.friend.data;

import com.yy.base.event.kvo.KvoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's friends, watched through Kvo: field "friendList" changes when a fresh list
 * arrives (null until the first one).
 */
public class FriendInfoList extends KvoSource {
    private List<FriendInfo> friendList;

    public FriendInfoList() {
    }

    /** The friends, in the server's order; empty before the first list arrives. */
    public List<FriendInfo> getFriendList() {
        List<FriendInfo> list = friendList;
        return list == null ? new ArrayList<>() : list;
    }

    /** The friends' uids, in the same order. */
    public List<Long> getUidList() {
        List<Long> uids = new ArrayList<>();
        for (FriendInfo info : getFriendList()) {
            uids.add(info.getUid());
        }
        return uids;
    }

    /** Whether a list has arrived. */
    public boolean isLoaded() {
        return friendList != null;
    }
}
