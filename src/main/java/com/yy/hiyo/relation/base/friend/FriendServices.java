package com.yy.hiyo.relation.base.friend;

import com.yy.hiyo.relation.base.friend.data.FriendInfoList;

import java.util.ArrayList;
import java.util.List;

/**
 * The relation module's friends, plainly: the uids that became friends, in order, kept on this
 * device (no friend list is fetched from the server here).
 */
public class FriendServices implements IFriendServices {
    private final List<Long> mFriends = new ArrayList<>();

    @Override
    public synchronized void addNewFriendUid(long uid) {
        if (uid > 0 && !mFriends.contains(uid)) {
            mFriends.add(uid);
        }
    }

    @Override
    public synchronized FriendInfoList reqFriendList(boolean forceRefresh) {
        return new FriendInfoList(new ArrayList<>(mFriends));
    }
}
