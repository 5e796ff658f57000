/*
 * Handles the outcome of binding a third-party account for a ChatSessionViewModel, moving every
 * callback onto the main thread before it touches the UI. Success refreshes the view model's state
 * listener, shows a success toast and reports a statistics event. Cancel shows a cancel toast.
 * Errors map a fixed set of codes to specific message strings and fall back to a generic
 * connect-failure message.
 */
package com.yy.im.viewmodel;

import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.ToastUtils;
import com.yy.hiyo.login.base.IBindThirdPartyAccountCallBack;
import com.yy.im.R;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

class FbBindCallback implements IBindThirdPartyAccountCallBack {
    final ChatSessionViewModel viewModel;

    FbBindCallback(ChatSessionViewModel chatSessionViewModel) {
        this.viewModel = chatSessionViewModel;
    }

    @Override
    public void onSuccess() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is optional, so a missing one only skips the refresh; the toast and
                // the event still fire.
                if (null != viewModel.stateListener) {
                    viewModel.stateListener.onStateChanged();
                }
                ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.bind_fb_success, 1);
                HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023781").put("function_id", "fb_guide_success"));
            }
        });
    }

    @Override
    public void onCancel() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.fb_bind_cancel, 1);
            }
        });
    }

    @Override
    public void onError(final int code, Exception exc) {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Four known codes each select their own string, and any other code shows the
                // generic failure text; the exception itself is not used.
                if (code == 20410) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.fb_err_no_phone_login), 1);
                } else if (code == 20413) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.fb_err_account_has_bind_other_phone), 1);
                } else if (code == 20412) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.fb_err_phone_has_bind_other_account), 1);
                } else if (code == 20422) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.bind_fail_fb_has_been_used), 1);
                } else {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, ResourceUtils.getString(R.string.fb_connect_fail), 1);
                }
            }
        });
    }
}
