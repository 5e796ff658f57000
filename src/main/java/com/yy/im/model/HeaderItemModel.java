package com.yy.im.model;

import com.yy.im.ui.adapter.ContactListAdapter;

/**
 * The divider between the friends chatted with lately and the rest: a blank band in the friend
 * list (its time division row).
 */
public class HeaderItemModel extends TitleInfo implements ContactItem {

    public HeaderItemModel() {
        super("");
    }

    @Override
    public int getListViewType() {
        return ContactListAdapter.VIEW_TYPE_LIST_TIME_DIVISION;
    }
}
