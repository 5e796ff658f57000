package com.yy.im.findfriend.bean;

/** The row that invites friends (share). */
public class InviteItem extends FindFriendItem {
    @Override
    public int getItemType() {
        // Tapping it sends onShareClick(1).
        return TYPE_INVITE;
    }
}
