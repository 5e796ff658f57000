package com.yy.hiyo.im.base;

import java.util.List;

/** The users a nick search found. */
public interface ISearchFriendList {
    /**
     * One entry per user the search found.
     */
    List<ISearchFriend> getList();
}
