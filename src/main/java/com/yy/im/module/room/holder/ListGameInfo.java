package com.yy.im.module.room.holder;

/** A game of a game list row, as the list is kept (JSON): id, name, mode and icon. */
public class ListGameInfo {
    /**
     * The fields never change after construction; gid is what a tap looks the game up by.
     */
    public final String gid;
    public final String gname;
    public final String modeString;
    public final String iconUrl;

    public ListGameInfo(String gid, String gname, String modeString, String iconUrl) {
        this.gid = gid;
        this.gname = gname;
        this.modeString = modeString;
        this.iconUrl = iconUrl;
    }
}
