package com.yy.hiyo.relation.base.friend;

import com.yy.hiyo.relation.base.friend.data.NewFansAndFriend;

/** One user's count of new friends and fans, and when the friends were last looked at. */
public interface INewFansAndFriendHandler {
    /**
     * The counts as kept for this handler's uid; the setters of the returned object change them
     * directly.
     */
    NewFansAndFriend getNewFansAndFriend();

    /** The friends were looked at now. */
    void updateFriendTimestamp();
}
