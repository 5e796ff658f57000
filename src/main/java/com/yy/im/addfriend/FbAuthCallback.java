/*
 * Reports the result of a Facebook authorization back to a NewAddFriendsPresenter. Each of the
 * three callbacks posts its work to the main thread, so the toast and the flag write happen there
 * whichever thread delivers the result. Success shows a toast and sets the presenter's
 * facebookBound flag; cancel and error only show a toast.
 */
package com.yy.im.addfriend;

import android.widget.Toast;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.hiyo.login.base.IThirdPartyAuthorizationCallBack;
import com.yy.im.R;
import com.yy.socialplatformbase.data.LoginSuccessResult;

class FbAuthCallback extends IThirdPartyAuthorizationCallBack {

    final NewAddFriendsPresenter presenter;

    FbAuthCallback(NewAddFriendsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(LoginSuccessResult loginSuccessResult) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(presenter.activity, R.string.bind_fb_success, Toast.LENGTH_LONG);
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("NewAddFriendsPresenter", "ThirdPartyAuthorization success");
                }
                // The presenter declares this field package-visible and false at first; success
                // sets it to true here.
                presenter.facebookBound = true;
            }
        });
    }

    @Override
    public void onCancel() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(presenter.activity, R.string.fb_bind_cancel, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onError(int errorCode, Exception e) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The error code and exception are not shown to the user; every failure shows the
                // same fixed string.
                ToastUtils.showToast(presenter.activity, ResourceUtils.getString(R.string.fb_bind_fail), Toast.LENGTH_LONG);
            }
        });
    }
}
