package com.yy.appbase.data;

/** A friend who joined the app, as a friends-joined notice lists them. */
public class InviteFriendData {
    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    private final String nick;
    private final long uid;
    private final int type;

    public InviteFriendData(String nick, long uid, int type) {
        this.nick = nick;
        this.uid = uid;
        this.type = type;
    }

    public String getNick() {
        return nick;
    }

    public long getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }
}
