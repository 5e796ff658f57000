// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.chat;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The body of a message. Each kind of content is carried under a type name with a codec that
 * turns it into JSON and back; the app adds its own kinds with {@link #registerCodec}.
 * On the wire a content is {"type": name, "data": {...}}.
 */
public abstract class Content {

    /** Turns one kind of content into JSON data and back. */
    public interface Codec {
        /** The name the content travels under. */
        String type();

        Class<? extends Content> contentClass();

        JSONObject encode(Content content) throws Exception;

        Content decode(JSONObject data) throws Exception;
    }

    private static final Map<String, Codec> sByType = new HashMap<>();
    private static final Map<Class<?>, Codec> sByClass = new HashMap<>();

    static {
        registerCodec(com.hummer.im.model.chat.contents.Notification.CODEC);
    }

    /** Adds a codec; a later one for the same type or class replaces the earlier. */
    public static void registerCodec(Codec codec) {
        synchronized (sByType) {
            Codec old = sByType.put(codec.type(), codec);
            if (old != null) {
                sByClass.remove(old.contentClass());
            }
            sByClass.put(codec.contentClass(), codec);
        }
    }

    /** {"type": ..., "data": ...}; fails when no codec knows the content's class. */
    public static JSONObject encode(Content content) throws Exception {
        Codec codec;
        synchronized (sByType) {
            codec = sByClass.get(content.getClass());
        }
        if (codec == null) {
            throw new IllegalArgumentException("no codec for " + content.getClass().getName());
        }
        return new JSONObject().put("type", codec.type()).put("data", codec.encode(content));
    }

    /** The content, or null when its type has no codec here. */
    @Nullable
    public static Content decode(JSONObject json) throws Exception {
        Codec codec;
        synchronized (sByType) {
            codec = sByType.get(json.getString("type"));
        }
        if (codec == null) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        return codec.decode(data != null ? data : new JSONObject());
    }
}
