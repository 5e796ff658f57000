/*
 * Delivers a lookup's result: the entries found, or an error code and cause.
 */
package com.yy.appbase.user;

import com.yy.appbase.data.UserInfoExt;

import java.util.ArrayList;

/** The answer of UserInfoExtHelper. */
public interface IGetUserInfoExtCallBack {
    void onSuccess(ArrayList<UserInfoExt> userInfoExts);

    void onError(String code, Exception e);
}
