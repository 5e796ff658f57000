package com.yy.hiyo.relation.base.data;

/** How the signed-in user is related to another user. */
public enum Relation {
    NONE,
    /**
     * FRIEND is what a successful follow records; isFollow and isFriend both test for it.
     */
    FRIEND
}
