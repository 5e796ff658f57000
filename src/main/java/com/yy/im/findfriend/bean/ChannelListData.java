package com.yy.im.findfriend.bean;

import java.util.ArrayList;
import java.util.List;

/** The chips row: the sources not yet given, and whether friends follow it. */
public class ChannelListData {
    /**
     * Starts empty, not null, so a fresh row binds no chips.
     */
    private List<ChannelItem> channels = new ArrayList<>();
    private boolean hasFriends;

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public boolean isHasFriends() {
        return hasFriends;
    }

    public void setHasFriends(boolean hasFriends) {
        this.hasFriends = hasFriends;
    }
}
