package com.yy.im.ui.adapter;

/**
 * An item of a BindableListAdapter list. Its view type picks the row layout from the adapter's
 * getLayoutIds(), so it must be one of that map's keys, numbered from 0.
 */
public interface ChatListItem {
    /**
     * Items returning the same value share one row layout.
     */
    int getListViewType();
}
