package com.yy.socialplatformbase.data;

/** A third-party platform's user: id and name. */
public class UserBaseInfo {
    public String id;
    public String name;

    /**
     * Leaves id and name null until they are set.
     */
    public UserBaseInfo() {
    }

    public UserBaseInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
