package com.yy.socialplatformbase.data;

/** A loaded ad. */
public class AdEntity {
    /**
     * Zero until whoever loads the ad sets it.
     */
    public int slot;
}
