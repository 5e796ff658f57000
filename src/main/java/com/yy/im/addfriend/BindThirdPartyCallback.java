/*
 * Receives the result of binding a third-party account for the add-friends presenter and reacts on
 * the main thread. Success is only logged. Cancel and most errors show a toast over the
 * presenter's activity, and one error code opens the presenter's switch-account dialog instead.
 * Each callback posts its work to the main thread, so it can be invoked from any thread.
 */
package com.yy.im.addfriend;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.im.R;

class BindThirdPartyCallback implements IBindThirdPartyAccountCallBack {
  final NewAddFriendsPresenter presenter;

  BindThirdPartyCallback(NewAddFriendsPresenter presenter) {
    this.presenter = presenter;
  }

  public void onSuccess() {
    YYTaskExecutor.postToMainThread(new Runnable() {
      public void run() {
        if (MLog.isLogLevelBlowInfo()) {
          MLog.info("NewAddFriendsPresenter", "BindThirdParty success");
        }
      }
    });
  }

  public void onCancel() {
    YYTaskExecutor.postToMainThread(new Runnable() {
      public void run() {
        // The cancel toast passes the string resource id directly, while the error toasts first
        // resolve their text through ResourceUtils.
        ToastUtils.showToast(BindThirdPartyCallback.this.presenter.activity, R.string.fb_bind_cancel, 1);
      }
    });
  }

  public void onError(int errorCode, Exception e) {
    YYTaskExecutor.postToMainThread(new Runnable() {
      public void run() {
        // Four specific codes are checked in turn; any other code, including unknown ones, falls
        // through to the generic connect-fail toast.
        if (errorCode == 20410) {
          ToastUtils.showToast(BindThirdPartyCallback.this.presenter.activity, ResourceUtils.getString(R.string.fb_err_no_phone_login), 1);
        } else if (errorCode == 20413) {
          ToastUtils.showToast(BindThirdPartyCallback.this.presenter.activity, ResourceUtils.getString(R.string.fb_err_account_has_bind_other_phone), 1);
        } else if (errorCode == 20412) {
          ToastUtils.showToast(BindThirdPartyCallback.this.presenter.activity, ResourceUtils.getString(R.string.fb_err_phone_has_bind_other_account), 1);
        } else if (errorCode == 20422) {
          // No toast is shown for this code; the presenter's dialog takes over instead.
          BindThirdPartyCallback.this.presenter.showSwitchAccountDialog();
        } else {
          ToastUtils.showToast(BindThirdPartyCallback.this.presenter.activity, ResourceUtils.getString(R.string.fb_connect_fail), 1);
        }

      }
    });
  }
}
