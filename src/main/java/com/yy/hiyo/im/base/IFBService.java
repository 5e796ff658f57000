package com.yy.hiyo.im.base;

/** The signed-in user's Facebook friends who use the app. */
public interface IFBService {
    /** Those friends less the ones already in the user's contacts. */
    void getFBFriendListWithoutContacts(OnGetFbFriendWithoutContactCallback callback);

    /** The Facebook friends who use the app, with their uids. */
    void getFBFriendList(OnGetFbFriendListCallBack callback);
}
