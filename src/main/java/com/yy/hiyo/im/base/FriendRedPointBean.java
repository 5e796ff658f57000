package com.yy.hiyo.im.base;

/** How many new friends a source (1 contacts) found since the page was last seen. */
public class FriendRedPointBean {
    public final int type;
    public final int count;

    public FriendRedPointBean(int type, int count) {
        this.type = type;
        this.count = count;
    }

    /**
     * A zero or negative count hides the red point.
     */
    public boolean isShow() {
        return count > 0;
    }
}
