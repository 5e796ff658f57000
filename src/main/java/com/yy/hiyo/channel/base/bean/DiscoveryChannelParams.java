package com.yy.hiyo.channel.base.bean;

/** What the discover-group-chats page is opened with: where it is opened from. */
public class DiscoveryChannelParams {
    public final From from;

    public DiscoveryChannelParams(From from) {
        this.from = from;
    }

    /** The places the page opens from; the index is the number reported for each. */
    public enum From {
        /**
         * IM_SESSION reports 1. The number, not the ordinal, is reported, so reordering the
         * constants keeps the numbers.
         */
        IM_SESSION(1);

        public final int index;

        From(int index) {
            this.index = index;
        }
    }
}
