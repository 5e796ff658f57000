package com.yy.hiyo.relation.base.friend;

import com.yy.hiyo.relation.base.friend.data.FriendInfoList;

/** The signed-in user's friends. */
public interface IFriendServices {
    /** uid just became a friend. */
    void addNewFriendUid(long uid);

    /** The friends as kept (forceRefresh: ask the server again first). */
    FriendInfoList reqFriendList(boolean forceRefresh);
}
