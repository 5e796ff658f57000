package com.yy.base.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class JsonParser {
    /**
     * A Gson instance is thread-safe, so this one serves every call.
     */
    private static final Gson GSON = new Gson();

    /** Parses a JSON object; throws when the text is null or not an object. */
    public static JSONObject obtainJSONObject(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null json");
        }
        // Also throws JSONException when the text is not a JSON object, such as "[1]".
        return new JSONObject(json);
    }

    /** The object of class cls the JSON text gives, field by field; null when it is empty or bad. */
    public static <T> T parseJsonObject(String json, Class<T> cls) {
        return parseJsonObject(json, (Type) cls);
    }

    /** The object of the type the JSON text gives, field by field; null when it is empty or bad. */
    public static <T> T parseJsonObject(String json, Type type) {
        // Null or empty text gives null without reaching Gson.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Malformed text throws JsonSyntaxException, a JsonParseException, so it gives null
            // here.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The JSON text of obj, field by field; "null" for null. */
    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /** The object of the type the JSON file at path gives; null when it is missing, empty or bad. */
    public static Object parseJsonFile(String path, Type type) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
            // Read as UTF-8; an empty file gives null through parseJsonObject.
            return parseJsonObject(new String(bytes, java.nio.charset.StandardCharsets.UTF_8), type);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Writes obj, as the type gives it, to the JSON file at path; false when it cannot. */
    public static boolean writeJsonFile(String path, Object obj, Type type) {
        try {
            // Replaces any existing file. The type lets generic objects be written as declared,
            // such as a list of one element class.
            java.nio.file.Files.write(new java.io.File(path).toPath(),
                    GSON.toJson(obj, type).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The JSON array json as a list of cls; empty when it is not one. */
    public static <T> java.util.List<T> parseJsonList(String json, Class<T> cls) {
        java.util.List<T> list = parseJsonObject(json,
                com.google.gson.reflect.TypeToken.getParameterized(java.util.List.class, cls).getType());
        // Never null: empty, bad or "null" text all give a new empty list.
        return list == null ? new java.util.ArrayList<>() : list;
    }
}
