package com.yy.appbase.data;

/**
 * A user's profile as the app keeps it.
 */
public class UserInfoBean {
    private long uid;
    private int sex; // 0: female, 1: male
    private String nick;
    private String avatar;
    /** Where the user last signed in from (a city or country name). */
    private String lastLoginLocation;
    /** The uid this profile is shown under for a shadow (AI) user; 0 for none. */
    private long shadowUid;

    /**
     * Leaves every field at its default: uid 0, sex 0, and null strings.
     */
    public UserInfoBean() {
    }

    /**
     * Copies every field, including the ones declared further down. A new field must be added here
     * as well, or copies will leave it out. other must not be null.
     */
    public UserInfoBean(UserInfoBean other) {
        uid = other.uid;
        sex = other.sex;
        nick = other.nick;
        avatar = other.avatar;
        lastLoginLocation = other.lastLoginLocation;
        shadowUid = other.shadowUid;
        relationship = other.relationship;
        birthday = other.birthday;
        vid = other.vid;
    }

    public long getShadowUid() {
        return shadowUid;
    }

    public void setShadowUid(long shadowUid) {
        this.shadowUid = shadowUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastLoginLocation() {
        return lastLoginLocation;
    }

    public void setLastLoginLocation(String lastLoginLocation) {
        this.lastLoginLocation = lastLoginLocation;
    }

    /** How the signed-in user is related to this user (1: friend). */
    private int relationship;
    /** "yyyy-MM-dd", or null when not known. */
    private String birthday;

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /** The user's public id. */
    private long vid;

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }
}
