package com.yy.hiyo.relation.base.friend.data;

/** How many friends (and fans) are new since the user last looked. */
public class NewFansAndFriend {
    /**
     * Both counts start at 0, and the setters take any int as given, with no check.
     */
    private int friend;
    private int fans;

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }
}
