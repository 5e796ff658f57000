package com.yy.appbase.data;

/**
 * One visitor of the user's home page, as last seen: a row of the access-record box, found by the
 * visitor's uid, so a later visit by the same user replaces the row. The access time is in seconds.
 */
public class AccessRecordDbBean extends BaseDBBean {
    private long uid;
    private int page;
    private long accessTime;
    private String nick;
    private String avatar;
    private String birthday;
    private int sex;
    private String hometown;

    /**
     * This form leaves every field at zero or null.
     */
    public AccessRecordDbBean() {
    }

    public AccessRecordDbBean(long uid, int page, long accessTime, String nick, String avatar, String birthday,
                              int sex, String hometown) {
        this.uid = uid;
        this.page = page;
        this.accessTime = accessTime;
        this.nick = nick;
        this.avatar = avatar;
        this.birthday = birthday;
        this.sex = sex;
        this.hometown = hometown;
    }

    @Override
    public Object getIndex() {
        // uid is boxed to a Long; MyBox compares number indexes by value, so an int or Long uid
        // matches it.
        return uid;
    }

    public long getUid() {
        return uid;
    }

    public int getPage() {
        return page;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public String getHometown() {
        return hometown;
    }
}
