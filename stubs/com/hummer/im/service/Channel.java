// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.service;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hummer.im.HMR;
import com.hummer.im._internals.shared.ServiceProvider;
import com.hummer.im.model.completion.RichCompletion;

import java.util.List;
import java.util.Set;

/**
 * The app's connection to the server, which the SDK uses for all its traffic: it runs the SDK's
 * requests ({@link com.hummer.im._internals.IMRPC}) and hands server pushes to the notification
 * handlers. The app implements it and registers it with ServiceProvider.register(Channel.class, ..).
 */
public interface Channel extends ServiceProvider.Service {

    /** A request the SDK gives the channel to run. The SDK's requests are IMRPCs. */
    interface RPC {
    }

    /** Receives the server's pushes for the SDK. */
    interface NotificationHandler {
        void onNotify(String serviceName, String functionName, byte[] data);
    }

    /** Told when the connection (re)connects, so the SDK can fetch what it missed. */
    interface StateChangedListener {
        void onChannelConnected();
    }

    /** Told the result of binding the channel to the signed-in user. The SDK sets none. */
    interface ChannelBindResultHandler {
    }

    /** Told when the channel's token is no longer valid. The SDK adds none. */
    interface TokenInvalidHandler {
    }

    void run(RPC rpc);

    void addNotificationHandler(NotificationHandler handler);

    void removeNotificationHandler(NotificationHandler handler);

    void subscribeDigitGroups(List<Pair<Long, Long>> uris, RichCompletion completion);

    void unSubscribeDigitGroups(List<Pair<Long, Long>> uris, RichCompletion completion);

    void addStateListener(StateChangedListener stateListener);

    void removeStateListener(StateChangedListener stateListener);

    void subscribeGroupcasts(@NonNull Set<String> topics, @Nullable HMR.Completion completion);

    void unsubscribeGroupcasts(@NonNull Set<String> topics, @Nullable HMR.Completion completion);

    void setChannelBindResultHandler(ChannelBindResultHandler channelBindResultHandler);

    void addTokenInvalidHandler(TokenInvalidHandler tokenInvalidHandler);

    void removeTokenInvalidHandler(TokenInvalidHandler tokenInvalidHandler);

    void refreshToken(String token);

    void refreshToken(String token, RichCompletion completion);

    long getLastSyncServerTs();

    long getAlignmentServerTs();

    long getInstanceId();
}
