package com.yy.im.model;

import com.yy.im.ui.adapter.ChatListItem;

/**
 * A row of the friend list (ContactListAdapter): its view type is one of the adapter's VIEW_TYPE
 * constants.
 */
public interface ContactItem extends ChatListItem {
}
