// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.chat.contents;

import androidx.annotation.NonNull;

import com.hummer.im.model.chat.Content;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A notification from the server: opaque bytes the app reads itself (the IM module reads them as
 * JSON text). Type "notification", data {"notification": base64 of the bytes}.
 */
public final class Notification extends Content {
    public static final Content.Codec CODEC = new Content.Codec() {
        @Override
        public String type() {
            return "notification";
        }

        @Override
        public Class<? extends Content> contentClass() {
            return Notification.class;
        }

        @Override
        public JSONObject encode(Content content) throws Exception {
            return new JSONObject().put("notification",
                    Base64.getEncoder().encodeToString(((Notification) content).getNotification()));
        }

        @Override
        public Content decode(JSONObject data) {
            return new Notification(Base64.getDecoder().decode(data.optString("notification", "")));
        }
    };

    private final byte[] notification;

    public Notification(byte[] notification) {
        this.notification = notification == null ? new byte[0] : notification;
    }

    public byte[] getNotification() {
        return notification;
    }

    @NonNull
    @Override
    public String toString() {
        return "Notification{" + new String(notification, StandardCharsets.UTF_8) + "}";
    }
}
