/*
 * Turns the Facebook friend list into app user profiles in two asynchronous steps. First the
 * Facebook users are mapped to UserInfoExt records to find linked app uids, then those uids are
 * fetched as UserInfoBean profiles. An empty result at either step ends as a success with two
 * empty lists, and a failure at any step is forwarded as onError.
 */
package com.yy.im.facebook;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.data.UserInfoExt;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.callback.OnProfileListCallback;
import com.yy.appbase.user.IGetUserInfoExtCallBack;
import com.yy.appbase.user.UserInfoExtHelper;
import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.im.base.OnGetFbFriendListCallBack;
import com.yy.socialplatformbase.callback.IGetFirendListCallBack;
import com.yy.socialplatformbase.data.UserBaseInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

class FriendListFetchCallback implements IGetFirendListCallBack {
  final FacebookFriendService service;
  final OnGetFbFriendListCallBack callback;

  FriendListFetchCallback(FacebookFriendService service, OnGetFbFriendListCallBack callback) {
    this.service = service;
    this.callback = callback;
  }

  public void onSuccess(ArrayList<UserBaseInfo> users) {
    // A null or empty Facebook list counts as success with empty lists, not as an error.
    if (users != null && !users.isEmpty()) {
      this.queryUserExtsByFacebook(users);
    } else {
      if (this.callback != null) {
        this.callback.onGetFbFriendSuccess(new ArrayList(), new ArrayList());
      }

    }
  }

  private void queryUserExtsByFacebook(ArrayList<UserBaseInfo> users) {
    UserInfoExtHelper.getUserExtListByFacebookUsers((IUserInfoService)this.service.getServiceManager().getService(IUserInfoService.class), users, new IGetUserInfoExtCallBack() {
      public void onSuccess(ArrayList<UserInfoExt> userInfoExts) {
        if (userInfoExts != null && !userInfoExts.isEmpty()) {
          List<Long> uids = new ArrayList();

          for (UserInfoExt ext : userInfoExts) {
            // Facebook friends with no linked app account have a null mOurUserInfo and are
            // skipped.
            if (ext.mOurUserInfo != null) {
              uids.add(ext.mOurUserInfo.getUid());
            }
          }

          // The profile lookup runs only when at least one linked account was found; otherwise the
          // empty success below runs.
          if (!uids.isEmpty()) {
            FriendListFetchCallback.this.queryUserInfos(uids);
            return;
          }
        }

        if (FriendListFetchCallback.this.callback != null) {
          FriendListFetchCallback.this.callback.onGetFbFriendSuccess(new ArrayList(), new ArrayList());
        }

      }

      public void onError(String code, Exception e) {
        if (FriendListFetchCallback.this.callback != null) {
          // The string error code is converted with safeParseInt for the int-based callback.
          FriendListFetchCallback.this.callback.onError(StringUtils.safeParseInt(code), e.getMessage());
        }

      }
    });
  }

  private void queryUserInfos(List<Long> uids) {
    ((IUserInfoService)this.service.getServiceManager().getService(IUserInfoService.class)).getUserInfo(uids, new OnProfileListCallback() {
      public void onError(Call call, Exception e, int respId) {
        if (FriendListFetchCallback.this.callback != null) {
          // Transport and response failures pass 0 as the code; the response-error case sends the
          // request URL as the message.
          FriendListFetchCallback.this.callback.onError(0, e.getMessage());
        }

      }

      public void onResponseError(int code, String url, String params) {
        if (FriendListFetchCallback.this.callback != null) {
          FriendListFetchCallback.this.callback.onError(0, url);
        }

      }

      public void onUISuccess(List<UserInfoBean> userInfoBeans) {
        if (FriendListFetchCallback.this.callback != null) {
          // The uids passed on are the ones that were requested, not ones read from the returned
          // profiles.
          FriendListFetchCallback.this.callback.onGetFbFriendSuccess(userInfoBeans, uids);
        }

      }
    });
  }

  public void onError(int errorCode, Exception e) {
    // Code 101 is logged as an invalid token without the exception, and other codes log the
    // exception. Every error then reaches the callback with its code.
    if (errorCode == 101) {
      MLog.error("FBService", "errorCode:token invalid");
    } else {
      MLog.error("FBService", e);
    }

    if (this.callback != null) {
      this.callback.onError(errorCode, e.getMessage());
    }

  }
}
