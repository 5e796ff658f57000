/*
 * Holds one suggested friend as the find-friends load fills it: setters take the raw fields from
 * the server answer, and getters hand them to the list, with onlineStatus and bHagoFriend also
 * read in derived forms.
 */
package com.yy.appbase.kvo;

/** A user suggested as a friend, with why (type) and how near. */
public class FindFriend {
    private long uid;
    private String avatar;
    private String nick;
    /** Where the suggestion comes from; 1 is the phone's contacts. */
    private int type;
    private float dist;
    private int onlineStatus;
    private boolean bHagoFriend;
    private String alias;
    private int sex;
    private boolean newFirend;

    /** 1: online. */
    public int getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Only status 1 counts as online, so any other value, including the default 0, reads as
     * offline.
     */
    public boolean isOnline() {
        return onlineStatus == 1;
    }

    /** 1 when already an app friend. */
    public int getbHagoFriend() {
        // The boolean is given back as an int: true gives 1 and false gives 0, so callers
        // comparing with 1 get the same answer as the flag.
        return bHagoFriend ? 1 : 0;
    }

    /** Became a friend since the list was last seen. */
    public boolean isNewFirend() {
        return newFirend;
    }

    /**
     * loadFriendsData never sets this flag, so friends it builds keep false until some other code
     * sets it.
     */
    public void setNewFirend(boolean newFirend) {
        this.newFirend = newFirend;
    }

    public String getAlias() {
        return alias;
    }

    public int getSex() {
        return sex;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDist(float dist) {
        this.dist = dist;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setbHagoFriend(boolean bHagoFriend) {
        this.bHagoFriend = bHagoFriend;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
