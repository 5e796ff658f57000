/*
 * Joins the given users' ids into one "ids" parameter for URL_FACEBOOK_BOUND, then turns each
 * bound pair in the answer into a UserInfoExt, in the answer's order, and hands that list or an
 * error to the callback.
 */
package com.yy.appbase.user;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.data.UserInfoExt;
import com.yy.appbase.http.BaseResponseBean;
import com.yy.appbase.http.HttpUtil;
import com.yy.appbase.http.INetRespCallback;
import com.yy.appbase.service.IUserInfoService;
import com.yy.socialplatformbase.data.UserBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** Finds the app accounts bound to third-party users, through the app's API. */
public class UserInfoExtHelper {
    public static final String URL_FACEBOOK_BOUND = "/user/facebookBound";

    /** The answer of URL_FACEBOOK_BOUND: the bound pairs. */
    public static class BoundList {
        public List<Bound> users;
    }

    public static class Bound {
        public String fb_id;
        public long uid;
    }

    public static void getUserExtListByFacebookUsers(final IUserInfoService userInfoService, List<UserBaseInfo> users,
                                                     final IGetUserInfoExtCallBack callBack) {
        // Ids 11, 22 and 33 give "11,22,33"; an empty users list sends an empty string.
        StringBuilder ids = new StringBuilder();
        for (UserBaseInfo user : users) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(user.id);
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids.toString());
        HttpUtil.httpReq(URL_FACEBOOK_BOUND, params, BoundList.class, new INetRespCallback<BoundList>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Request failures report code "0", apart from the server's own codes.
                callBack.onError("0", e);
            }

            @Override
            public void onResponse(String url, BaseResponseBean<BoundList> response, int id) {
                // A missing response gives code -1 and an empty message; an unsuccessful one
                // passes on the server's code and message.
                if (response == null || !response.isSuccess()) {
                    callBack.onError(String.valueOf(response == null ? -1 : response.code),
                            new Exception(response == null ? "" : response.message));
                    return;
                }
                ArrayList<UserInfoExt> exts = new ArrayList<>();
                // A success without data or users still calls onSuccess, with an empty list.
                if (response.data != null && response.data.users != null) {
                    for (Bound bound : response.data.users) {
                        UserInfoExt ext = new UserInfoExt();
                        ext.mThirdPartyId = bound.fb_id;
                        // A uid of zero or less leaves mOurUserInfo unset, so the entry carries
                        // only the Facebook id.
                        if (bound.uid > 0) {
                            ext.mOurUserInfo = userInfoService.getUserInfo(bound.uid, null);
                        }
                        exts.add(ext);
                    }
                }
                callBack.onSuccess(exts);
            }
        });
    }
}
