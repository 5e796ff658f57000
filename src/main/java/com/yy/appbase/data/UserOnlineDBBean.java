package com.yy.appbase.data;

/**
 * Whether a user is online, as last known: a row of the user-online box, found by the uid.
 */
public class UserOnlineDBBean extends BaseDBBean {
    private long uid;
    private boolean online;

    /**
     * Keyed by uid, so there is one key per user.
     */
    @Override
    public Object getIndex() {
        return uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** The channel the user is in, or null when in none. */
    private String channelId;
    /** The plugin (kind of room) of that channel, e.g. "radio_video", "multivideo". */
    private String channelPlugin;
    /** When this status was learnt (ms). */
    private long updateTimestamp;

    /**
     * An empty channel id counts as not in a room, the same as null.
     */
    public boolean isInRoom() {
        return channelId != null && !channelId.isEmpty();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelPlugin() {
        return channelPlugin;
    }

    public void setChannelPlugin(String channelPlugin) {
        this.channelPlugin = channelPlugin;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    @Override
    public String toString() {
        // Example: uid 42, online and in channel "c1", gives "UserOnline{42 online in c1}".
        return "UserOnline{" + uid + (online ? " online" : " offline") + (isInRoom() ? " in " + channelId : "") + "}";
    }
}
