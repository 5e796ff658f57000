/*
 * Implements the IM SDK's Channel interface on top of the app's proto manager. SDK RPCs are
 * forwarded as raw bytes to a proxy service, and group subscribe and unsubscribe calls become
 * pubsub requests. Notification handlers and the single state listener are stored on the owning
 * CIMModule. Replies go to RawRpcCallback, SubscribeGroupCallback or UnsubscribeGroupCallback,
 * each given this host, the SDK user at send time and a retry counter array. The token,
 * digit-group, server-time and lifecycle methods do nothing or return 0 or null, and openService
 * reports success at once.
 */
package com.yy.im.cim;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hummer.im.HMR;
import com.hummer.im._internals.IMRPC;
import com.hummer.im._internals.services.user.UserService;
import com.hummer.im.model.completion.CompletionUtils;
import com.hummer.im.model.completion.RichCompletion;
import com.hummer.im.model.id.User;
import com.hummer.im.service.Channel;
import com.yy.appbase.account.AccountUtil;
import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.ProtoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.ihago.base.srv.pubsubgroup.SubGroupReq;
import net.ihago.base.srv.pubsubgroup.UnsubGroupReq;

/**
 * the implement for {@link com.hummer.im.service.Channel} API.
 */
class CimModuleCallbackHost implements Channel {
    /**
     * Owning module, which holds the handler set, the state listener and the sequence counter that
     * this host works through.
     */
    final CIMModule module;

    CimModuleCallbackHost(CIMModule cimModule) {
        module = cimModule;
    }

    /**
     * Only IMRPC objects are sent, and any other RPC is ignored without a callback. Missing
     * request bytes fail with 1002 and a throw while reading them fails with 1000; otherwise the
     * bytes go to ProxyService/ followed by the RPC's function name.
     */
    @Override
    public void run(RPC rpc) {
        if (!(rpc instanceof IMRPC)) return;
        IMRPC imrpc = (IMRPC) rpc;
        byte[] data = null;
        try {
            data = imrpc.getRequestBytes();
            if (data == null) {
                imrpc.handleError(new com.hummer.im.Error(1002, "Can't acquire data from RPC object", imrpc));
                return;
            }
        } catch (Throwable e) {
            imrpc.handleError(new com.hummer.im.Error(1000, "Exception happened:", e));
            return;
        }
        // The SDK user at send time, passed to the callback along with a fresh retry counter
        // array.
        User me = HMR.getMe();
        Integer[] retryCount = {0, 0};

        String function = imrpc.getHummerFunction();
        ProtoManager.getInstance().sendCIMRpc("cim.private.hago.proxy",
                "ProxyService/" + function, data, new RawRpcCallback(this, me, imrpc, retryCount));
    }

    @Override
    public void addNotificationHandler(NotificationHandler handler) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("[Hago-CIM]", "addNotificationHandler");
        }
        module.addHandler(handler);
    }

    @Override
    public void removeNotificationHandler(NotificationHandler handler) {
        module.removeHandler(handler);
    }

    @Override
    public void subscribeDigitGroups(List<Pair<Long, Long>> uris, RichCompletion completion) {
        //no use
    }

    @Override
    public void unSubscribeDigitGroups(List<Pair<Long, Long>> uris, RichCompletion completion) {
        //no use
    }

    @Override
    public void addStateListener(StateChangedListener stateListener) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("[Hago-CIM]", "addStateListener:" + stateListener);
        }
        // Only one listener is kept: adding replaces the previous one, and removing clears it
        // whatever listener is passed.
        module.mChanneStateListener = stateListener;
    }

    @Override
    public void removeStateListener(StateChangedListener stateListener) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("[Hago-CIM]", "removeStateListener:" + stateListener);
        }
        module.mChanneStateListener = null;
    }

    @Override
    public void subscribeGroupcasts(@NonNull Set<String> topics, @Nullable HMR.Completion completion) {
        // An empty or null set returns without calling the completion.
        if (topics == null || topics.size() <= 0) {
            MLog.error("[Hago-CIM]", "subscribeGroupcast empty!");
            return;
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("[Hago-CIM]", "subscribeGroupcast");
        }

        // The uid comes from the account, not from the SDK user captured below. The seq comes from
        // the module's shared counter, so subscribe and unsubscribe requests never reuse a number.
        SubGroupReq req = new SubGroupReq.Builder()
                .seqid(module.uniqueSeq())
                .uid(AccountUtil.getUid())
                .groups(new ArrayList<>(topics))
                .build();

        final User mMe = HMR.getMe();
        final Integer[] retryCount = {0, 0};
        ProtoManager.getInstance().sendRpc(req, new SubscribeGroupCallback(this, mMe, completion, retryCount));

    }

    @Override
    public void unsubscribeGroupcasts(@NonNull Set<String> topics, @Nullable HMR.Completion completion) {
        if (topics == null || topics.size() <= 0) {
            MLog.error("[Hago-CIM]", "unsubscribeGroupcast empty!");
            return;
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("[Hago-CIM]", "unsubscribeGroupcast");
        }

        UnsubGroupReq req = new UnsubGroupReq.Builder()
                .seqid(module.uniqueSeq())
                .uid(AccountUtil.getUid())
                .groups(new ArrayList<>(topics))
                .build();

        final User mMe = HMR.getMe();
        final Integer[] retryCount = {0, 0};
        ProtoManager.getInstance().sendRpc(req, new UnsubscribeGroupCallback(this, mMe, completion, retryCount));

    }

    @Override
    public void setChannelBindResultHandler(ChannelBindResultHandler channelBindResultHandler) {

    }

    @Override
    public void addTokenInvalidHandler(TokenInvalidHandler tokenInvalidHandler) {

    }

    @Override
    public void removeTokenInvalidHandler(TokenInvalidHandler tokenInvalidHandler) {

    }

    @Override
    public void refreshToken(String token) {

    }

    @Override
    public void refreshToken(String token, RichCompletion completion) {

    }

    @Override
    public long getLastSyncServerTs() {
        return 0;
    }

    @Override
    public long getAlignmentServerTs() {
        return 0;
    }

    @Override
    public long getInstanceId() {
        return 0;
    }

    @Override
    public void initService() {

    }

    @Override
    public void openService(@NonNull RichCompletion completion) {
        // Nothing needs starting here, so the SDK is told at once that the service opened.
        CompletionUtils.dispatchSuccess(completion);
    }

    @Override
    public void closeService() {

    }

    @Override
    public Class[] staticDependencies() {
        return null;
    }

    @Override
    public Class[] inherentDynamicDependencies() {
        return new Class[]{UserService.class};
    }

    @Override
    public Class[] plantingDynamicDependencies() {
        return null;
    }
}
