package com.yy.hiyo.relation.base.follow.view;

import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.data.RelationInfo;

/** Hears the relation a follow button shows (oldStatus: the one shown before, null at first). */
public interface IFollowStatusListener {
    /**
     * Called on each bind and on each change of the bound user's relation, only while a uid above
     * 0 is bound.
     */
    void updateFollowStatus(RelationInfo followStatus, Relation oldStatus);
}
