package com.yy.hiyo.im.base;

import com.yy.appbase.kvo.FindFriend;
import com.yy.hiyo.relation.base.data.RelationInfo;

/** A suggested friend with the signed-in user's relation to them. */
public class SuggestFriendData {
    /**
     * Set once in the constructor and never checked, so either may be null.
     */
    public final FindFriend mFriend;
    public final RelationInfo mRelation;

    public SuggestFriendData(FindFriend friend, RelationInfo relation) {
        mFriend = friend;
        mRelation = relation;
    }
}
