package com.yy.im.cim;

import androidx.annotation.NonNull;

import com.hummer.im.HMR;
import com.hummer.im.model.id.User;
import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.callback.IProtoCallback;

import net.ihago.base.srv.pubsubgroup.UnsubGroupRes;

/**
 * Completes a group unsubscribe request: succeeds only while the current user is unchanged,
 * otherwise fails with code 1000; timeouts and errors bump a shared counter and retry until it
 * reaches 3 (codes 4000, 4002, 4004 and 100 are never retried). The completion may be null.
 */
class UnsubscribeGroupCallback extends IProtoCallback<UnsubGroupRes> {
    final User user;
    final HMR.Completion completion;
    /** Shared with the sender, so the count survives the retries of the same request. */
    final Integer[] retryCount;
    final CimModuleCallbackHost module;

    UnsubscribeGroupCallback(CimModuleCallbackHost module, User user, HMR.Completion completion,
                             Integer[] retryCount) {
        super();
        this.module = module;
        this.user = user;
        this.completion = completion;
        this.retryCount = retryCount;
    }

    /**
     * onResponse routes here. It is not an override.
     */
    public void handleSuccess(@NonNull UnsubGroupRes response, long l, String s) {
        // Reference comparison, as in RawRpcCallback: a new open, even for the same uid, makes
        // this reply overdue.
        if (this.user != HMR.getMe()) {
            MLog.error("[Hago-CIM]", "Overdue unsubscribe response");
            if (completion != null) {
                completion.onFailed(new com.hummer.im.Error(1000, "Overdue rpc response bcz Me has been changed!", response));
            }
            return;
        }
        if (completion != null) {
            completion.onSuccess();
        }
    }

    @Override
    public boolean retryWhenTimeout(boolean canRetry) {
        MLog.error("[Hago-CIM]", "Timeout unsubscribe group,retryCount:" + retryCount[0]);
        // The count goes up before the check. From 0, timeouts retry at 1 and 2 and fail at 3.
        retryCount[0] = retryCount[0] + 1;
        if (canRetry && retryCount[0] < 3) {
            return true;
        }
        if (completion != null) {
            completion.onFailed(new com.hummer.im.Error(1005, "unsubscribe rpc timeout"));
        }
        return false;
    }

    @Override
    public boolean retryWhenError(boolean canRetry, final String reason, final int code) {
        MLog.error("[Hago-CIM]", "Fail unsubscribe group, reason:" + reason + ",retryCount:" + retryCount[0]);
        retryCount[0] = retryCount[0] + 1;
        // The listed codes and canRetry == false end at once, but they still bump the shared
        // count.
        if (canRetry && code != 4000 && code != 4004 && code != 4002 && code != 100 && retryCount[0] < 3) {
            return true;
        }
        if (completion != null) {
            // Unlike RawRpcCallback, the server's code and reason are folded into the text under
            // code 1003.
            completion.onFailed(new com.hummer.im.Error(1003, "unsubscribe error(" + code + "," + reason + ")"));
        }
        return false;
    }

    @Override
    public void onResponse(@NonNull UnsubGroupRes message, long l, String s) {
        handleSuccess(message, l, s);
    }
}
