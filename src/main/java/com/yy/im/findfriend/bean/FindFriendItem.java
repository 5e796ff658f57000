package com.yy.im.findfriend.bean;

/** One row of the play-with-friends list; its type picks the row's view. */
public abstract class FindFriendItem {
    /**
     * These are the list's view types and must stay distinct. The window builds a plain text row
     * for any type it does not handle on its own.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_INVITE = 1;
    public static final int TYPE_PLAY_TOGETHER = 2;
    public static final int TYPE_GUIDE_BANNER = 3;
    public static final int TYPE_CHANNEL_LIST = 4;
    public static final int TYPE_FRIEND = 5;
    public static final int TYPE_AD = 6;

    public abstract int getItemType();
}
