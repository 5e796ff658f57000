/*
 * Reports the outcome of a third-party authorization as long toasts, using the controller's
 * context. Success and cancel show fixed messages, and the login result passed to success is not
 * read.
 */
package com.yy.im.findfriend;

import android.widget.Toast;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.hiyo.login.base.IThirdPartyAuthorizationCallBack;
import com.yy.im.R;
import com.yy.socialplatformbase.data.LoginSuccessResult;

class FacebookAuthCallback extends IThirdPartyAuthorizationCallBack {
    /**
     * Only its context is used, for building toasts.
     */
    final FindFriendController controller;

    FacebookAuthCallback(FindFriendController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(LoginSuccessResult loginSuccessResult) {
        // Posting to the main thread lets this callback be invoked from any thread while the toast
        // still appears on the UI thread.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(controller.mContext, R.string.bind_fb_success, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onCancel() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(controller.mContext, R.string.fb_bind_cancel, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onError(int i, Exception e) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(controller.mContext, ResourceUtils.getString(R.string.fb_bind_fail),
                        Toast.LENGTH_LONG);
            }
        });
    }
}
