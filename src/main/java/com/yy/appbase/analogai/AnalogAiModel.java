package com.yy.appbase.analogai;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.base.logger.MLog;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import java.util.Map;

import net.ihago.social.api.aiencourage.AiBehaviorReq;
import net.ihago.social.api.aiencourage.AiBehaviorRes;

/**
 * Asks the server to have an AI user act towards the signed-in user (send an IM message, invite to
 * a game: net.ihago.social.api.aiencourage.InvokeType); what the AI user does reaches the chat as
 * its messages. The callback, when given, hears whether the server took the request.
 */
public class AnalogAiModel {
    private static final String TAG = "AnalogAiModel";
    private static final AnalogAiModel sInstance = new AnalogAiModel();

    public static AnalogAiModel getInstance() {
        return sInstance;
    }

    /** Asks for behaviour invokeType of the AI user uid, with the extend map (ExtendKey values). */
    public void requestAiBehavior(int invokeType, long uid, Map<String, String> extend, ICommonCallback<Boolean> callback) {
        // extend may be null; the request then carries no extend map.
        MLog.info(TAG, "requestAiBehavior type:%d, uid:%d, extend:%s", invokeType, uid, extend);
        AiBehaviorReq.Builder req = new AiBehaviorReq.Builder().invoke_type(invokeType).uid(uid);
        if (extend != null) {
            req.extend(extend);
        }
        ProtoManager.getInstance().send(req.build(), new IProtoCallback<AiBehaviorRes>() {
            @Override
            public void onResponse(AiBehaviorRes res) {
                // A null callback makes the request fire-and-forget. Any response counts as
                // success, and its content is not read.
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                MLog.error(TAG, "requestAiBehavior type:%d failed: %d %s", invokeType, code, reason);
                if (callback != null) {
                    callback.onFail(code, reason);
                }
                return false;
            }
        });
    }
}
