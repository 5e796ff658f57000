package com.yy.hiyo.channel.base.bean;

/**
 * A channel the user joined: its id and name, where it comes from ("hago.game" for a game's
 * group) and, for a game's group, the game's id.
 */
public class MyJoinChannelItem {
    public String cid;
    public String name;
    public String source;
    public String indieGameId;
}
