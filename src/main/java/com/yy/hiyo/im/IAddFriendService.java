package com.yy.hiyo.im;

import com.yy.hiyo.im.base.FriendRedPointBean;
import com.yy.hiyo.im.base.INewFriendListener;

/** The add-friends page's red point: new friends found from the contacts. */
public interface IAddFriendService {
    /**
     * Red points reach only the listeners added here, so add one before calling getConcatRedPoint,
     * and remove it when done.
     */
    void addNewFriendNotifyListener(INewFriendListener listener);

    void removeNewFriendNotifyListener(INewFriendListener listener);

    /** Asks for the contacts' red point; the listeners get it. */
    void getConcatRedPoint();

    /** The last red point known. */
    FriendRedPointBean getRedPoint();
}
