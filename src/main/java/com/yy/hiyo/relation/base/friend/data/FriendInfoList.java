package com.yy.hiyo.relation.base.friend.data;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's friends, by uid. */
public class FriendInfoList {
    private final List<Long> friendList;

    public FriendInfoList(List<Long> friendList) {
        this.friendList = friendList == null ? new ArrayList<>() : friendList;
    }

    public List<Long> getFriendList() {
        return friendList;
    }
}
