/*
 * Builds the list of app users who are the current user's Facebook friends, and can remove those
 * who are already friends in the app. getFBFriendList hands the platform adapter a
 * FriendListFetchCallback, which resolves Facebook users to app profiles.
 * getFBFriendListWithoutContacts stores that result in fields and binds through Kvo to the app
 * friend list, and onFriendsList does the filtering and reporting once that list succeeds or
 * fails. Because these steps share the pending fields, a second request made before the first
 * completes overwrites them.
 */
package com.yy.im.facebook;

import com.yy.appbase.core.DefaultController;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;
import com.yy.framework.core.Environment;
import com.yy.hiyo.im.base.IFBService;
import com.yy.hiyo.im.base.OnGetFbFriendListCallBack;
import com.yy.hiyo.im.base.OnGetFbFriendWithoutContactCallback;
import com.yy.hiyo.relation.base.data.LoadState;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.hiyo.relation.base.friend.data.FriendInfoList;
import com.yy.socialplatformbase.AbsPlatformAdapter;
import com.yy.socialplatformbase.ThirdPartyPlatformHelper;

import java.util.Iterator;
import java.util.List;

public class FacebookFriendService extends DefaultController implements IFBService {
  /**
   * Holds the users and uids waiting for the friend-list filter; onFriendsList removes entries
   * from both lists in place.
   */
  private List<UserInfoBean> pendingUsers;
  private OnGetFbFriendWithoutContactCallback withoutContactCallback;
  private FriendInfoList friendList;
  private List<Long> friendUids;

  public FacebookFriendService(Environment environment) {
    super(environment);
  }

  public void getFBFriendListWithoutContacts(final OnGetFbFriendWithoutContactCallback callback) {
    this.getFBFriendList(new OnGetFbFriendListCallBack() {
      public void onGetFbFriendSuccess(List<UserInfoBean> users, List<Long> uids) {
        // With no uids there is nothing to filter, so the result is passed straight through and
        // the friend list is never loaded.
        if (uids != null && !uids.isEmpty()) {
          FacebookFriendService.this.watchFriendList(users, uids, callback);
        } else if (callback != null) {
          callback.onGetFbFriendSuccess(users, uids);
        }

      }

      public void onError(int errCode, String message) {
        if (callback != null) {
          callback.onError(errCode, message);
        }

      }
    });
  }

  private void watchFriendList(List<UserInfoBean> users, List<Long> uids, OnGetFbFriendWithoutContactCallback callback) {
    this.pendingUsers = users;
    // Kvo watches the list object returned by reqFriendList(false), and that list's load state
    // decides when the callback fires.
    this.friendList = ((IFriendServices)ServiceManagerProxy.getService(IFriendServices.class)).reqFriendList(false);
    Kvo.autoBindingTo(this.friendList, this);
    this.friendUids = uids;
    this.withoutContactCallback = callback;
  }

  /**
   * Kvo calls this method on changes to FriendInfoList's friendList, so it can run more than once.
   * The callback is cleared after the first success or failure, so it is answered only once.
   */
  @KvoMethodAnnotation(
      name = "friendList",
      sourceClass = FriendInfoList.class,
      thread = 1
  )
  public void onFriendsList(KvoEventIntent intent) {
    FriendInfoList friendInfoList = (FriendInfoList)intent.source();
    if (friendInfoList.getLoadState() == LoadState.SUCCESS) {
      // onGetFriendListUids is only sent when the loaded friend list is non-empty.
      if (!friendInfoList.getUidList().isEmpty()) {
        List<Long> friendList = friendInfoList.getUidList();
        if (this.withoutContactCallback != null) {
          this.withoutContactCallback.onGetFriendListUids(friendList);
        }

        // Drop Facebook users who are already friends
        if (!FP.empty(this.pendingUsers) && !FP.empty(this.friendUids)) {
          Iterator<UserInfoBean> iterator = this.pendingUsers.iterator();

          while (iterator.hasNext()) {
            UserInfoBean user = iterator.next();
            // Example: pending uids 7, 8 and 9 with app friend 8 remove user 8 from both lists,
            // which leaves 7 and 9.
            if (user != null && friendList.contains(user.getUid())) {
              iterator.remove();
              // Boxing with Long.valueOf selects List.remove(Object), so the uid value is removed
              // rather than an element at that index.
              this.friendUids.remove(Long.valueOf(user.getUid()));
            }
          }
        }
      }

      // This is also reached when the load succeeded with an empty friend list, and then the lists
      // go back unfiltered.
      if (this.withoutContactCallback != null) {
        this.withoutContactCallback.onGetFbFriendSuccess(this.pendingUsers, this.friendUids);
        this.withoutContactCallback = null;
      }
    } else if (friendInfoList.getLoadState() == LoadState.FAIL) {
      if (MLog.isLogLevelBlowInfo()) {
        MLog.info("FBService", "load friend list fail %s", friendInfoList.getFailStateMsg() == null ? "" : friendInfoList.getFailStateMsg().getMsg());
      }

      // A failed load still reports success, with the unfiltered lists, rather than an error.
      if (this.withoutContactCallback != null) {
        this.withoutContactCallback.onGetFbFriendSuccess(this.pendingUsers, this.friendUids);
        this.withoutContactCallback = null;
      }
    }

  }

  public void getFBFriendList(OnGetFbFriendListCallBack callback) {
    // If no platform adapter is returned, the callback is never invoked.
    AbsPlatformAdapter platform = ThirdPartyPlatformHelper.getInstance().getPlatform(5);
    if (platform != null) {
      platform.getFriendList(new FriendListFetchCallback(this, callback));
    }

  }
}
