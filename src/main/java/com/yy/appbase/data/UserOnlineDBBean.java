package com.yy.appbase.data;

/**
 * Whether a user is online, as last known: a row of the user-online box, found by the uid.
 */
public class UserOnlineDBBean extends BaseDBBean {
    private long uid;
    private boolean online;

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
}
