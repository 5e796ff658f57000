package com.yy.hiyo.share.base;

/** A channel a page can share through (its id in ShareChannelIdDef). */
public class BaseShareChannel {
    /**
     * Fixed at construction; getReportChannel turns it into the name reports use.
     */
    public final int id;

    public BaseShareChannel(int id) {
        this.id = id;
    }
}
