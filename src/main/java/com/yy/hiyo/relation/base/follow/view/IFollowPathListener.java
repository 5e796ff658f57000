package com.yy.hiyo.relation.base.follow.view;

/** Hears where the shown user's follow came from (an EPath value). */
public interface IFollowPathListener {
    /**
     * Called on each bindFollowStatus with the path that was bound.
     */
    void updateFollowEPath(int ePath);
}
