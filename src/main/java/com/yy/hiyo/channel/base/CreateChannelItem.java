package com.yy.hiyo.channel.base;

/** The "create a channel" row of a channel list, with its words. */
public class CreateChannelItem {
    public final String text;

    /**
     * text is held as given and may be null.
     */
    public CreateChannelItem(String text) {
        this.text = text;
    }
}
