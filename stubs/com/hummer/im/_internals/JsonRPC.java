// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals;

import androidx.annotation.NonNull;

import com.hummer.im.Error;
import com.hummer.im._internals.log.Log;
import com.hummer.im._internals.shared.ServiceProvider;
import com.hummer.im.service.Channel;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's requests: a JSON object in UTF-8 as the request, a JSON object in UTF-8 as the reply.
 * The outcome reaches the callback once, whatever the channel does.
 */
public final class JsonRPC extends IMRPC {
    private static final String TAG = "RPC";

    public interface Callback {
        void onSuccess(JSONObject response);

        void onFailure(Error error);
    }

    private final String function;
    private final JSONObject request;
    private final Callback callback;
    private final AtomicBoolean done = new AtomicBoolean();

    private JsonRPC(String function, JSONObject request, Callback callback) {
        this.function = function;
        this.request = request;
        this.callback = callback;
    }

    /** Runs the request on the registered Channel; without one it fails at once. */
    public static void call(String function, JSONObject request, Callback callback) {
        JsonRPC rpc = new JsonRPC(function, request, callback);
        Channel channel = ServiceProvider.get(Channel.class);
        if (channel == null) {
            rpc.handleError(new Error(Error.CODE_NO_CHANNEL, "no Channel registered", function));
            return;
        }
        Log.d(TAG, "run " + function + " " + request);
        try {
            channel.run(rpc);
        } catch (RuntimeException e) {
            rpc.handleError(new Error(Error.CODE_EXCEPTION, "channel failed: " + e, e));
        }
    }

    @Override
    public String getHummerFunction() {
        return function;
    }

    @Override
    public byte[] getRequestBytes() {
        return request.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void handleResponse(byte[] body) {
        JSONObject response;
        try {
            response = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            handleError(new Error(Error.CODE_BAD_DATA, "bad reply to " + function + ": " + e, e));
            return;
        }
        if (done.compareAndSet(false, true)) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void handleError(Error error) {
        if (done.compareAndSet(false, true)) {
            Log.e(TAG, function + " failed: " + error);
            callback.onFailure(error);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "JsonRPC{" + function + "}";
    }
}
