package com.yy.hiyo.channel.base;

import com.yy.hiyo.channel.base.bean.MyJoinChannelItem;

/**
 * A row of the user's channel list: the joined channel, its owner's avatar and gender, a game
 * label for a game's group, and whether it is the last of its section. Rows sort by name.
 */
public class MyChannelItem extends MyJoinChannelItem implements Comparable<MyChannelItem> {
    /**
     * Fields are copied from item at construction. Later changes to item show only through
     * channelItem.
     */
    public final MyJoinChannelItem channelItem;
    public final boolean isRoom;
    public String avatar;
    public int gender;
    /**
     * This is never null, because the setter turns null into "". Rows can test it for emptiness
     * alone.
     */
    private String gameLabel = "";
    private boolean lastItem;

    public MyChannelItem(boolean isRoom, MyJoinChannelItem item) {
        this.isRoom = isRoom;
        this.channelItem = item;
        cid = item.cid;
        name = item.name;
        source = item.source;
        indieGameId = item.indieGameId;
        indieGameName = item.indieGameName;
        ownerUid = item.ownerUid;
        transClient = item.transClient;
        mPluginData = item.mPluginData;
        myRoleData = item.myRoleData;
    }

    public String getGameLabel() {
        return gameLabel;
    }

    public void setGameLabel(String gameLabel) {
        this.gameLabel = gameLabel == null ? "" : gameLabel;
    }

    public boolean isLastItem() {
        return lastItem;
    }

    public void setLastItem(boolean lastItem) {
        this.lastItem = lastItem;
    }

    @Override
    public int compareTo(MyChannelItem other) {
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        // Null names sort as "", so they come first. "abc" and "ABC" compare equal while equals
        // stays identity, so sorting keeps their existing order.
        return a.compareToIgnoreCase(b);
    }
}
