package com.yy.im.cim;

import androidx.annotation.Nullable;

import com.hummer.im.HMR;
import com.hummer.im._internals.IMRPC;
import com.hummer.im.model.id.User;
import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.callback.ICIMProtoCallback;

/**
 * Completes one SDK RPC carried by CimModuleCallbackHost.run: the reply bytes go to the rpc only
 * while the user who sent it is still the SDK's current user, otherwise it fails with 1000.
 * Timeouts and errors bump the shared counter and retry until it reaches 3; error codes 4000,
 * 4002, 4004 and 100 are never retried. A failure reaches the rpc with the server's code.
 */
class RawRpcCallback implements ICIMProtoCallback<byte[]> {
    final CimModuleCallbackHost module;
    final User user;
    final IMRPC rpc;
    /** Shared with the sender, so the count survives the retries of the same request. */
    final Integer[] retryCount;

    RawRpcCallback(CimModuleCallbackHost module, User user, IMRPC rpc, Integer[] retryCount) {
        this.module = module;
        this.user = user;
        this.rpc = rpc;
        this.retryCount = retryCount;
    }

    @Override
    public void onResponse(@Nullable byte[] body) {
        // Reference comparison: a new open (even for the same uid) makes the reply overdue.
        if (user != HMR.getMe()) {
            MLog.error("[Hago-CIM]", "Overdue success response, function:" + rpc.getHummerFunction());
            rpc.handleError(new com.hummer.im.Error(1000, "Overdue rpc response bcz Me has been changed!", rpc));
            return;
        }
        // This is checked after the user check, so an overdue empty reply still fails with 1000,
        // not 1002.
        if (body == null) {
            rpc.handleError(new com.hummer.im.Error(1002, "Empty rpc response", rpc));
            return;
        }
        rpc.handleResponse(body);
    }

    @Override
    public boolean retryWhenTimeout(boolean canRetry) {
        MLog.error("[Hago-CIM]", "Timeout rpc " + rpc.getHummerFunction() + ",retryCount:" + retryCount[0]);
        // The count goes up before the check. From 0, the first two timeouts retry (1, 2) and the
        // third fails (3). retryCount[0] must not be null, or the unboxing throws.
        retryCount[0] = retryCount[0] + 1;
        if (canRetry && retryCount[0] < 3) {
            return true;
        }
        // Unlike 1000 and 1002, this error does not carry the rpc.
        rpc.handleError(new com.hummer.im.Error(1005, rpc.getHummerFunction() + " rpc timeout"));
        return false;
    }

    @Override
    public boolean retryWhenError(boolean canRetry, String reason, int code) {
        MLog.error("[Hago-CIM]", "Fail rpc " + rpc.getHummerFunction() + ", reason:" + reason
                + ",code:" + code + ",retryCount:" + retryCount[0]);
        retryCount[0] = retryCount[0] + 1;
        // The listed codes and canRetry == false fail at once whatever the count, but they still
        // bump it.
        if (canRetry && code != 4000 && code != 4004 && code != 4002 && code != 100 && retryCount[0] < 3) {
            return true;
        }
        // The server's code is passed through unchanged; a null reason becomes "".
        rpc.handleError(new com.hummer.im.Error(code, reason == null ? "" : reason));
        return false;
    }
}
