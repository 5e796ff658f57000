/*
 * Handles the response of a subscribe-group RPC for an HMR user and reports the outcome to an HMR
 * Completion. Success counts only if HMR.getMe() is still the same User object; otherwise the call
 * fails with code 1000. Timeouts and errors share the retryCount array, whose single element goes
 * up by one on each failure. The return value of each retry method tells the caller whether to
 * retry.
 */
package com.yy.im.cim;

import androidx.annotation.NonNull;

import com.hummer.im.HMR;
import com.hummer.im.model.id.User;
import com.squareup.wire.AndroidMessage;
import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.callback.IProtoCallback;

import net.ihago.base.srv.pubsubgroup.SubGroupRes;

class SubscribeGroupCallback extends IProtoCallback<SubGroupRes> {
    final User user;
    final  HMR.Completion completion;
    /**
     * A one-element array, so the failure count is shared with whoever created it and lasts across
     * retries.
     */
    final Integer[] retryCount;
    final CimModuleCallbackHost module;

    SubscribeGroupCallback(CimModuleCallbackHost module, User user, HMR.Completion completion,
            Integer [] retryCount)
    {
        super();
        this.module = module;
        this.user = user;
        this.completion = completion;
        this.retryCount = retryCount;
    }

    public void handleSuccess(@NonNull SubGroupRes response, long l, String s)
    {
        if(this.user != HMR.getMe()) {
            MLog.error("[Hago-CIM]", "Overdue success response", new Object[0]);
            this.completion.onFailed(new com.hummer.im.Error(1000, "Overdue rpc response bcz Me has been changed!", response));
            return;
        }
        if(this.completion != null)
            this.completion.onSuccess();
    }

    public boolean retryWhenTimeout(boolean canRetry)
    {
        MLog.error("[Hago-CIM]", (new StringBuilder()).append("Timeout subscribe group,retryCount:").append(this.retryCount[0]).toString(), new Object[0]);
        Integer counts[] = this.retryCount;
        // With the count starting at 0, the first and second timeouts give 1 and 2 and may retry;
        // the third gives 3 and fails with code 1005.
        counts[0] = Integer.valueOf(counts[0].intValue() + 1);
        if(canRetry && this.retryCount[0].intValue() < 3)
            return true;
        this.completion.onFailed(new com.hummer.im.Error(1005, "subscribe rpc timeout"));
        return false;
    }

    public boolean retryWhenError(boolean canRetry,final String reason,final  int code)
    {
        MLog.error("[Hago-CIM]",
            (new StringBuilder("Fail unsubscribe group, reason:")).
                append(reason)
               .append(",retryCount:")
               .append(retryCount[0]).toString(), new Object[0]);
        Integer counts[] = retryCount;
        counts[0] = Integer.valueOf(counts[0].intValue() + 1);
        // Codes 4000, 4004, 4002 and 100 are never retried. Other codes retry while canRetry holds
        // and the count stays below 3; otherwise the call fails with 1003, carrying the code and
        // reason.
        if(canRetry && code != 4000 && code != 4004 && code != 4002 && code != 100 && retryCount[0].intValue() < 3)
            return true;
        completion.onFailed(new com.hummer.im.Error(1003, (new StringBuilder("unsubscribe error(")).append(code).append(",")
                                                                                      .append(reason)
                                                                                      .append(")").toString
                ()));
        return false;
    }

    @Override
    public void 
    onResponse(@NonNull SubGroupRes message, long l, String s)
    {
            // Every response goes through handleSuccess, which applies the user check.
            handleSuccess((SubGroupRes)message, l, s);
    }
    
}
