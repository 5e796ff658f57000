package com.yy.base.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /** Parses a JSON object; throws when the text is null or not an object. */
    public static JSONObject obtainJSONObject(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null json");
        }
        return new JSONObject(json);
    }
}
