package com.yy.appbase.data;

/** A third-party (Facebook) user with the app account bound to it, if any. */
public class UserInfoExt {
    /** The third-party account's id. */
    public String mThirdPartyId;
    /** The app account bound to it; null when none is. */
    public UserInfoBean mOurUserInfo;
}
