package com.yy.hiyo.relation.base.follow.view;

import com.yy.hiyo.relation.base.data.RelationInfo;

/** Sees a follow button's click first, with the relation as it is before the click. */
public interface IFollowClickInterceptor {
    /** True takes the click: the button does not follow; false lets it go on with the follow. */
    boolean interceptor(RelationInfo followStatus);
}
