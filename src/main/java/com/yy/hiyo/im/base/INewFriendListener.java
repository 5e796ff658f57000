package com.yy.hiyo.im.base;

/** Told when the add-friends red point changes. */
public interface INewFriendListener {
    /**
     * redPointBean.isShow() says whether the red point should now be visible.
     */
    void onNewFriend(FriendRedPointBean redPointBean);
}
