package com.yy.hiyo.relation.base.friend;

import com.yy.hiyo.relation.base.friend.data.FriendInfoList;

/** The signed-in user's friends. */
public interface IFriendServices {
    /** uid just became a friend. */
    void addNewFriendUid(long uid);

    /**
     * The friends as kept, a Kvo source that a fresh list from the server updates (forceRefresh:
     * ask the server again even when a list has arrived).
     */
    FriendInfoList reqFriendList(boolean forceRefresh);

    /** The count of new friends and fans of uid. */
    INewFansAndFriendHandler getNewFansFriendHandler(long uid);

    /** The new friends were seen: none is new any more. */
    void resetNewFriends();
}
