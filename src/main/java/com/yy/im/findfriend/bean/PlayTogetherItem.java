package com.yy.im.findfriend.bean;

/** The row that creates a group to play together. */
public class PlayTogetherItem extends FindFriendItem {
    @Override
    public int getItemType() {
        // Tapping it sends onCreateGroupClick.
        return TYPE_PLAY_TOGETHER;
    }
}
