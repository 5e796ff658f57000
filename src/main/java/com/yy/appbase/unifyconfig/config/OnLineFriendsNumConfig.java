package com.yy.appbase.unifyconfig.config;

/** BssCode.ONLINE_FRIENDS_NUM: the number of online friends below which the page invites more. */
public class OnLineFriendsNumConfig {
    /**
     * Fixed at construction, with no setter.
     */
    private int num;

    public OnLineFriendsNumConfig(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
