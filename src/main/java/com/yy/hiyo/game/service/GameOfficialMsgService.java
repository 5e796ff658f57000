/*
 * Sends the sub-account requests to the backend through ProtoManager's RPC and answers each caller
 * through its ICommonCallback. Every request gets a subclass of the shared Callback, which sends
 * success codes to that request's onSuccess and other codes, or errors, to the caller's onFail.
 * Unsubscribe listeners sit in a list owned by the service, and a successful unsubscribe tells
 * them before it answers the caller. doNotDisturb passes no callback, so its outcome only shows in
 * the log on success.
 */
package com.yy.hiyo.game.service;

import androidx.annotation.NonNull;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.appbase.data.SubAccountDBBean;
import com.yy.base.logger.MLog;
import com.yy.hiyo.game.service.callback.IGameOfficialUnsubscribeListener;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import net.ihago.base.api.subaccount.BatchGetSubAccountInfoReq;
import net.ihago.base.api.subaccount.BatchGetSubAccountInfoResp;
import net.ihago.base.api.subaccount.GetMySubAccountsReq;
import net.ihago.base.api.subaccount.GetMySubAccountsResp;
import net.ihago.base.api.subaccount.SetNotifyReq;
import net.ihago.base.api.subaccount.SetNotifyResp;
import net.ihago.base.api.subaccount.UnsubscribeReq;
import net.ihago.base.api.subaccount.UnsubscribeResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The official (sub-)accounts, asked of the backend's sub-account service.
 */
public class GameOfficialMsgService implements IGameOfficialMsgService {
    private static final String TAG = "GameOfficialMsgService";
    /**
     * Copy-on-write, so a response that walks the listeners while one is added iterates over a
     * snapshot instead of failing.
     */
    private final List<IGameOfficialUnsubscribeListener> mListeners = new CopyOnWriteArrayList<>();

    @Override
    public void getMySubAccounts(ICommonCallback<GetMySubAccountsResp> callback) {
        ProtoManager.getInstance().sendRpc(new GetMySubAccountsReq.Builder().build(),
                new Callback<GetMySubAccountsResp>(callback) {
                    @Override
                    void onSuccess(GetMySubAccountsResp response) {
                        // The response is handed over as is; this callback is called without a
                        // null check.
                        callback.onSuccess(response);
                    }
                });
    }

    @Override
    public void batchGetSubAccountInfo(List<String> subAccountIds, ICommonCallback<List<SubAccountDBBean>> callback) {
        ProtoManager.getInstance().sendRpc(new BatchGetSubAccountInfoReq.Builder().sub_account_ids(subAccountIds).build(),
                new Callback<BatchGetSubAccountInfoResp>(callback) {
                    @Override
                    void onSuccess(BatchGetSubAccountInfoResp response) {
                        // The wire infos are turned into SubAccountDBBean values by
                        // SubAccountDBBean.from before the caller sees them.
                        callback.onSuccess(SubAccountDBBean.from(response.infos));
                    }
                });
    }

    @Override
    public void unSubscribe(String officialId, String gameId, ICommonCallback<Boolean> callback) {
        ProtoManager.getInstance().sendRpc(new UnsubscribeReq.Builder().sub_account_id(officialId).game_id(gameId).build(),
                new Callback<UnsubscribeResp>(callback) {
                    @Override
                    void onSuccess(UnsubscribeResp response) {
                        // Listeners hear of the unsubscribe first and the caller second, so a
                        // listener's work is done by the time the caller is told.
                        for (IGameOfficialUnsubscribeListener listener : mListeners) {
                            listener.onUnsubscribe(officialId, gameId);
                        }
                        // The callback may be null here, so a caller can unsubscribe without
                        // waiting for the answer.
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }
                });
    }

    @Override
    public void doNotDisturb(String subAccountId, boolean notify) {
        ProtoManager.getInstance().sendRpc(new SetNotifyReq.Builder().sub_account_id(subAccountId).notify(notify).build(),
                new Callback<SetNotifyResp>(null) {
                    @Override
                    void onSuccess(SetNotifyResp response) {
                        MLog.info(TAG, "doNotDisturb %s notify=%s", subAccountId, notify);
                    }
                });
    }

    @Override
    public void addUnSubscribeListener(IGameOfficialUnsubscribeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Answers the caller's callback: onSuccess with the response of a success code, onFail otherwise. */
    private abstract static class Callback<T extends com.squareup.wire.AndroidMessage> extends IProtoCallback<T> {
        /**
         * Typed with a wildcard because only onFail is called on it here, which needs no response
         * type; the typed onSuccess belongs to each request's subclass.
         */
        private final ICommonCallback<?> callback;

        Callback(ICommonCallback<?> callback) {
            this.callback = callback;
        }

        abstract void onSuccess(T response);

        @Override
        public void onResponse(@NonNull T message, long code, String reason) {
            // A failure code with no callback is dropped silently. The long code is narrowed to
            // int, so a code above the int range wraps instead of arriving unchanged.
            if (ProtoManager.isSuccessCode(code)) {
                onSuccess(message);
            } else if (callback != null) {
                callback.onFail((int) code, reason);
            }
        }

        @Override
        public boolean retryWhenError(boolean canRetry, String reason, int code) {
            // Each error is reported to the callback, if any, whatever canRetry says, and the
            // method always answers false.
            if (callback != null) {
                callback.onFail(code, reason);
            }
            return false;
        }
    }
}
