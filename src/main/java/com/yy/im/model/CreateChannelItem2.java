package com.yy.im.model;

import com.yy.im.ui.adapter.ContactListAdapter;

/** The friend list's "create a channel" entrance row. */
public class CreateChannelItem2 implements ContactItem {
    @Override
    public int getListViewType() {
        return ContactListAdapter.VIEW_TYPE_LIST_CHANNEL_ENTRANCE;
    }
}
