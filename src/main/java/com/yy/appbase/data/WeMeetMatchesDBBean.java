package com.yy.appbase.data;

/** A user met through WeMeet matching: who (indexed by uid), under what name, and when. */
public class WeMeetMatchesDBBean extends BaseDBBean {
    private long uid;
    private String nick;
    private long time;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Keyed by uid, so a user matched more than once maps to a single key.
     */
    @Override
    public Object getIndex() {
        return uid;
    }
}
