package com.yy.appbase.kvo;

/**
 * A user's profile as the user-info KVO module keeps it.
 */
public class UserInfoKS extends com.yy.base.event.kvo.KvoSource {
    public long uid;
    public String nick;
    public String avatar;
    /** "yyyy-MM-dd". */
    public String birthday;
    /** 1 male, else female. */
    public int sex;
    /** The user's public id. */
    public long vid;

    public long shadowUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setShadowUid(long shadowUid) {
        this.shadowUid = shadowUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    /** Takes the uid, nick, avatar and sex of bean (none when null). */
    public void update(com.yy.appbase.data.UserInfoBean bean) {
        if (bean == null) {
            return;
        }
        // Only these four fields are taken; birthday, vid and shadowUid keep their old values.
        uid = bean.getUid();
        nick = bean.getNick();
        avatar = bean.getAvatar();
        // Copied as given; 1 reads as male and any other value as female.
        sex = bean.getSex();
    }
}
