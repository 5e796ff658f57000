package com.yy.appbase.kvo;

/**
 * A user's profile as the user-info KVO module keeps it.
 */
public class UserInfoKS {
    public long uid;
    public String nick;
    public String avatar;
    /** "yyyy-MM-dd". */
    public String birthday;
    /** 1 male, else female. */
    public int sex;
}
