package com.yy.hiyo.relation.base.follow.view;

import com.yy.hiyo.relation.base.data.RelationInfo;

/** Sees a follow button's click first, with the relation as it is before the click. */
public interface IFollowClickInterceptor {
    /** True lets the button go on with the follow; false stops it there. */
    boolean onClick(RelationInfo followStatus);
}
