package com.yy.hiyo.im;

import android.util.Pair;

import com.yy.appbase.im.GameMessageModel;
import com.yy.base.logger.MLog;
import com.yy.base.utils.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON text of received IM messages.
 */
public class ImMsgUtils {
    private static final String TAG = "ImMsgUtils";

    /**
     * The message text as an object (first) and its "payload" member as an object (second); the
     * payload is sent as JSON text inside the message, or as an object. The first is null when the
     * message is not JSON; the second is an empty object when the payload is missing or not JSON.
     */
    public static Pair<JSONObject, JSONObject> parseMsgJson(String msg) {
        JSONObject msgJson = null;
        // Starts as an empty object, so a missing or unparsable payload comes back empty rather
        // than null.
        JSONObject payload = new JSONObject();
        try {
            // If the message parses but its payload text does not, the message is still returned
            // with an empty payload.
            msgJson = JsonParser.obtainJSONObject(msg);
            JSONObject payloadJson = msgJson.optJSONObject("payload");
            String payloadText = msgJson.optString("payload");
            // Example: {"payload":{"a":1}} takes this branch and {"payload":"{\"a\":1}"} the next;
            // both give {"a":1}.
            if (payloadJson != null) {
                payload = payloadJson;
            } else if (payloadText.length() > 0) {
                payload = JsonParser.obtainJSONObject(payloadText);
            }
        } catch (JSONException e) {
            // Logged, not thrown: callers get whatever parsed before the failure.
            MLog.error(TAG, "parseMsgJson bad json: %s", msg);
        }
        return new Pair<>(msgJson, payload);
    }

    /**
     * The game message a game invite's payload describes (its keys are GameMessageModel's
     * fields), with type: 0 invite, 1 cancel, 2 reject, 3 accept. Null when json is null.
     */
    public static GameMessageModel initGameMessageModel(JSONObject json, int type) {
        if (json == null) {
            return null;
        }
        // Even if the JSON does not map to the model, an empty model is used, so null comes back
        // only for null json.
        GameMessageModel model = JsonParser.parseJsonObject(json.toString(), GameMessageModel.class);
        if (model == null) {
            model = new GameMessageModel();
        }
        // This overwrites any type the payload itself carried.
        model.setType(type);
        return model;
    }

    /** As initGameMessageModel(json, type), sent at serverTime (ms). */
    public static GameMessageModel initGameMessageModel(JSONObject json, int type, long serverTime) {
        GameMessageModel model = initGameMessageModel(json, type);
        // Null json is the only null case, so every model returned gets serverTime.
        if (model != null) {
            model.setServerTime(serverTime);
        }
        return model;
    }
}
