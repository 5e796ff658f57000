package com.yy.hiyo.im.base;

import com.yy.appbase.data.UserInfoBean;

import java.util.List;

/** The answer of IFBService.getFBFriendListWithoutContacts. */
public interface OnGetFbFriendWithoutContactCallback {
    /** The friends' uids, as soon as they are known. */
    void onGetFriendListUids(List<Long> uids);

    /** The friends' profiles and uids. */
    void onGetFbFriendSuccess(List<UserInfoBean> users, List<Long> uids);

    /**
     * Called when the lookup fails, with its error code and message.
     */
    void onError(int errCode, String message);
}
