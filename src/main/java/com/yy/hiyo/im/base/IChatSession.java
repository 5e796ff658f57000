package com.yy.hiyo.im.base;

/**
 * A row of the IM session list, as other modules see it.
 */
public interface IChatSession {
    /** The other side's uid; 0 when the row is not a conversation with one user. */
    long getUid();
}
