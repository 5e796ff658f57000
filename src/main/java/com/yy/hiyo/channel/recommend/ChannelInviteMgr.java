package com.yy.hiyo.channel.recommend;

/** The channel invite guide: counts how often its toast was taken up. */
public class ChannelInviteMgr {
    private static int sClickCount;

    /**
     * Synchronized on the class so clicks from different threads are not lost between read and
     * write.
     */
    public static synchronized void onChannelClick() {
        sClickCount++;
    }

    public static synchronized int getClickCount() {
        return sClickCount;
    }
}
