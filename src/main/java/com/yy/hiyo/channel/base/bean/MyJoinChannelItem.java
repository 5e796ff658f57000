package com.yy.hiyo.channel.base.bean;

/**
 * A channel the user joined: its id and name, its owner, the user's role in it, its plugin (the
 * kind of room), where it comes from ("hago.game" for a game's group) and, for a game's group, the
 * game's id and name and whether it shows in the client.
 */
public class MyJoinChannelItem {
    public String cid;
    public String name;
    public String source;
    public String indieGameId;
    public String indieGameName;
    public long ownerUid;
    /** Whether a game's group shows in the client. */
    public boolean transClient;
    /** The kind of room; null for a plain group chat. */
    public ChannelPluginData mPluginData;
    /** The user's role; null when not known. */
    public ChannelUser myRoleData;

    /** A channel's plugin: its id ("base" for a plain group chat) and mode. */
    public static class ChannelPluginData {
        /**
         * mode can change while pluginId stays fixed.
         */
        public int mode;
        private final String pluginId;

        public ChannelPluginData(String pluginId, int mode) {
            this.pluginId = pluginId;
            this.mode = mode;
        }

        public String getPluginId() {
            return pluginId;
        }
    }

    /** A member's role in a channel: 15 owner, 10 admin, else a plain member. */
    public static class ChannelUser {
        public int roleType;

        public ChannelUser(int roleType) {
            this.roleType = roleType;
        }
    }

    @Override
    public String toString() {
        // Only cid and name appear, which is what the joined-channel log prints.
        return "Channel{" + cid + " " + name + "}";
    }
}
