/*
 * Turns the outcome of binding a third-party account into user feedback for the find-friend
 * controller. Each callback posts its work to the main thread, so toasts and the dialog are shown
 * on the UI thread whichever thread reports the result. All toasts use the controller's context.
 */
package com.yy.im.findfriend;

import android.widget.Toast;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.im.R;

class BindAccountCallback implements IBindThirdPartyAccountCallBack {
    /**
     * Supplies the context for every toast and the switch-account dialog, so it must be non-null
     * by the time any callback runs.
     */
    final FindFriendController controller;

    BindAccountCallback(FindFriendController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(controller.mContext, ResourceUtils.getString(R.string.tips_connect_success), Toast.LENGTH_LONG);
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
    public void onError(final int i, Exception e) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Codes 20410, 20413 and 20412 each get their own message. Code 20422 opens the
                // switch-account dialog instead of a toast. Any other code shows the generic
                // connect-failure message.
                if (i == 20410) {
                    ToastUtils.showToast(controller.mContext, ResourceUtils.getString(R.string.fb_err_no_phone_login), Toast.LENGTH_LONG);
                } else if (i == 20413) {
                    ToastUtils.showToast(controller.mContext, ResourceUtils.getString(R.string.fb_err_account_has_bind_other_phone), Toast.LENGTH_LONG);
                } else if (i == 20412) {
                    ToastUtils.showToast(controller.mContext, ResourceUtils.getString(R.string.fb_err_phone_has_bind_other_account), Toast.LENGTH_LONG);
                } else if (i == 20422) {
                    controller.showSwitchAccountDialog();
                } else {
                    ToastUtils.showToast(controller.mContext, ResourceUtils.getString(R.string.fb_connect_fail), Toast.LENGTH_LONG);
                }
            }
        });
    }
}
