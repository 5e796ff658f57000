package com.yy.hiyo.channel.base;

/**
 * This is a global mutable flag, false by default, so logs stay on until something sets it.
 */
public class ChannelDefine {
    /** True to keep the channel message path's info logs quiet. */
    public static boolean sUnEnableLog = false;
}
