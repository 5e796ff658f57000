package com.yy.im.findfriend.bean;

import com.yy.appbase.kvo.FindFriend;
import com.yy.hiyo.relation.base.data.RelationInfo;

/** A friend row's data: the friend, the relation, and whether the row was scrolled past. */
public class FindFriendModel {
    public final FindFriend friend;
    public final RelationInfo relation;
    /**
     * Starts false; nothing here sets it.
     */
    public boolean viewed;

    public FindFriendModel(FindFriend friend, RelationInfo relation) {
        this.friend = friend;
        this.relation = relation;
    }
}
