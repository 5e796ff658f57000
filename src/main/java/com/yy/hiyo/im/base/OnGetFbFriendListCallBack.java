/*
 * Gives either the friends found, as profiles and uids, or an error code and message.
 */
package com.yy.hiyo.im.base;

import com.yy.appbase.data.UserInfoBean;

import java.util.List;

/** The answer of IFBService.getFBFriendList. */
public interface OnGetFbFriendListCallBack {
    void onGetFbFriendSuccess(List<UserInfoBean> users, List<Long> uids);

    void onError(int errCode, String message);
}
