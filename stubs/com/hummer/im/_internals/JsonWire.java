// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals;

import androidx.annotation.Nullable;

import com.hummer.im.model.chat.Content;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.PushContent;
import com.hummer.im.model.id.AppSession;
import com.hummer.im.model.id.Identity;
import com.hummer.im.model.id.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

/**
 * The JSON forms the SDK and the server exchange:
 * identity {"type":"user","id":uid} or {"type":"app","name":..,"id":..,"region":..};
 * message {"uuid","sender","receiver","timestamp","content":{"type","data"},"pushContent"?};
 * push content {"title","content","payload": base64,"iconUrl"}.
 */
public final class JsonWire {
    private JsonWire() {
    }

    public static JSONObject identity(Identity identity) throws JSONException {
        if (identity instanceof AppSession) {
            AppSession s = (AppSession) identity;
            return new JSONObject().put("type", "app").put("name", s.getName()).put("id", s.getId())
                    .put("region", s.getRegion());
        }
        return new JSONObject().put("type", "user").put("id", identity.getId());
    }

    @Nullable
    public static Identity identity(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        if ("app".equals(json.optString("type"))) {
            return new AppSession(json.optString("name"), json.optLong("id"), json.optString("region"));
        }
        return new User(json.optLong("id"));
    }

    /** The message with its content; fails when the content has no codec. */
    public static JSONObject message(Message m) throws Exception {
        JSONObject json = header(m);
        json.put("content", Content.encode(m.getContent()));
        PushContent push = m.getPushContent();
        if (push != null) {
            json.put("pushContent", new JSONObject()
                    .put("title", push.getTitle())
                    .put("content", push.getContent())
                    .put("payload", Base64.getEncoder().encodeToString(push.getPayload()))
                    .put("iconUrl", push.getIconUrl()));
        }
        return json;
    }

    /** Only what names a message: uuid, sender, receiver, timestamp. */
    public static JSONObject header(Message m) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", m.getUuid() == null ? "" : m.getUuid());
        if (m.getSender() != null) {
            json.put("sender", identity(m.getSender()));
        }
        if (m.getReceiver() != null) {
            json.put("receiver", identity(m.getReceiver()));
        }
        json.put("timestamp", m.getTimestamp());
        return json;
    }

    /** The message, or null when its content can't be read here (no codec for its type). */
    @Nullable
    public static Message message(JSONObject json) throws Exception {
        Message m = new Message();
        m.setUuid(json.optString("uuid"));
        Identity sender = identity(json.optJSONObject("sender"));
        if (sender instanceof User) {
            m.setSender((User) sender);
        }
        m.setReceiver(identity(json.optJSONObject("receiver")));
        m.setTimestamp(json.optLong("timestamp"));
        JSONObject content = json.optJSONObject("content");
        if (content != null) {
            Content c = Content.decode(content);
            if (c == null) {
                return null;
            }
            m.setContent(c);
        }
        JSONObject push = json.optJSONObject("pushContent");
        if (push != null) {
            m.setPushContent(new PushContent(push.optString("title"), push.optString("content"),
                    Base64.getDecoder().decode(push.optString("payload", "")), push.optString("iconUrl")));
        }
        return m;
    }
}
