package com.yy.hiyo.channel.base.bean;

/** The region a channel lives in. */
public class CInterregion {
    /**
     * Held as given; may be null.
     */
    public String region;
}
