package com.yy.im.model;

import com.yy.im.ui.adapter.ContactListAdapter;

/** A title row of the friend list (shown as a contacts section title). */
public class TextItemModel extends TitleInfo implements ContactItem {

    public TextItemModel() {
        // The title starts empty until setText is called.
        super("");
    }

    public String getText() {
        return getTitle();
    }

    public void setText(String text) {
        // The text is the title, so setting it also notifies the row that watches the title.
        setTitle(text);
    }

    @Override
    public int getListViewType() {
        return ContactListAdapter.VIEW_TYPE_LIST_TITLE;
    }
}
