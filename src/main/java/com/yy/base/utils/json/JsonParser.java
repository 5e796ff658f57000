package com.yy.base.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class JsonParser {
    private static final Gson GSON = new Gson();

    /** Parses a JSON object; throws when the text is null or not an object. */
    public static JSONObject obtainJSONObject(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null json");
        }
        return new JSONObject(json);
    }

    /** The object of class cls the JSON text gives, field by field; null when it is empty or bad. */
    public static <T> T parseJsonObject(String json, Class<T> cls) {
        return parseJsonObject(json, (Type) cls);
    }

    /** The object of the type the JSON text gives, field by field; null when it is empty or bad. */
    public static <T> T parseJsonObject(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The JSON text of obj, field by field; "null" for null. */
    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
