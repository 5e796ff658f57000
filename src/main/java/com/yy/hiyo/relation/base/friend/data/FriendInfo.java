/*
 * Wraps a UserInfoBean with a flag marking a friend made since the list was last looked at. The
 * uid, nick, avatar and sex getters read straight through to that bean, and the flag never changes
 * after construction.
 */
package com.yy.hiyo.relation.base.friend.data;

import com.yy.appbase.data.UserInfoBean;

/** A friend: their profile, and whether they became a friend since the list was last looked at. */
public class FriendInfo {
    private final UserInfoBean userInfo;
    private final boolean isNew;

    public FriendInfo(UserInfoBean userInfo, boolean isNew) {
        // A null profile is replaced with an empty bean, so the pass-through getters never
        // dereference null.
        this.userInfo = userInfo == null ? new UserInfoBean() : userInfo;
        this.isNew = isNew;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public long getUid() {
        return userInfo.getUid();
    }

    public String getNick() {
        return userInfo.getNick();
    }

    public String getAvatar() {
        return userInfo.getAvatar();
    }

    public int getSex() {
        return userInfo.getSex();
    }

    public boolean isNew() {
        return isNew;
    }

    @Override
    public String toString() {
        // The " new" suffix appears only for new friends.
        return "FriendInfo{" + getUid() + " " + getNick() + (isNew ? " new" : "") + "}";
    }
}
