package com.yy.im.findfriend.bean;

/** The list's title row (with the search entry). */
public class TitleItem extends FindFriendItem {
    @Override
    public int getItemType() {
        // Tapping it sends onSearchClick.
        return TYPE_TITLE;
    }
}
