package com.yy.appbase.analogai;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.base.logger.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server to have an AI user act towards the signed-in user (send an IM message, invite to
 * a game: net.ihago.social.api.aiencourage.InvokeType). The backend here answers no such request,
 * so each one is logged and kept, and the callback, when given, is told it was accepted.
 */
public class AnalogAiModel {
    private static final String TAG = "AnalogAiModel";
    private static final AnalogAiModel sInstance = new AnalogAiModel();

    private final List<Request> mRequests = new ArrayList<>();

    /** One behaviour asked for. */
    public static class Request {
        public final int invokeType;
        public final long uid;
        public final Map<String, String> extend;

        Request(int invokeType, long uid, Map<String, String> extend) {
            this.invokeType = invokeType;
            this.uid = uid;
            this.extend = extend == null ? Collections.emptyMap() : new HashMap<>(extend);
        }
    }

    public static AnalogAiModel getInstance() {
        return sInstance;
    }

    /** Asks for behaviour invokeType of the AI user uid, with the extend map (ExtendKey values). */
    public void requestAiBehavior(int invokeType, long uid, Map<String, String> extend, ICommonCallback<Boolean> callback) {
        MLog.info(TAG, "requestAiBehavior type:%d, uid:%d, extend:%s", invokeType, uid, extend);
        synchronized (mRequests) {
            mRequests.add(new Request(invokeType, uid, extend));
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** The requests made so far. */
    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }
}
