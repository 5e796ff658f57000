package com.yy.hiyo.relation.base;

import com.yy.hiyo.relation.base.data.RelationListItem;

import java.util.List;

/** The answer to a page of a follow or fans list. */
public interface IRelationListCallback {
    /** items: the page; next: the offset of the next page; total: the users of the whole list. */
    void onSuccess(List<RelationListItem> items, int next, int total);

    /**
     * A timeout arrives here as code -1 with the reason "timeout".
     */
    void onError(int code, String reason);
}
