package com.yy.im.model;

import com.yy.im.ui.adapter.ContactListAdapter;

/** The friend list's "connect your contacts" entry row (ConnectEntryBinding): its words and icon. */
public class PlaceholderChatItem implements ContactItem {
    private final String title;
    private final int iconRes;

    public PlaceholderChatItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Override
    public int getListViewType() {
        return ContactListAdapter.VIEW_TYPE_LIST_CONNECT_CONTACT_QUIZ;
    }
}
