package com.yy.appbase.data;

/**
 * A user's profile as the app keeps it.
 */
public class UserInfoBean {
    private long uid;
    private int sex; // 0: female, 1: male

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
}
