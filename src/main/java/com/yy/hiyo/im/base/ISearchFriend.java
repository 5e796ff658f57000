package com.yy.hiyo.im.base;

/** One user a nick search found. */
public interface ISearchFriend {
    /**
     * The found user's uid and nick, as the search answer gives them.
     */
    long getUid();

    String getName();
}
