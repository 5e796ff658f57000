// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.chat;

import androidx.annotation.NonNull;

/**
 * What the system push shows when the receiver is not in the app: title, text, an app payload
 * and an icon.
 */
public final class PushContent {
    private final String title;
    private final String content;
    private final byte[] payload;
    private final String iconUrl;

    public PushContent(String title, String content, byte[] payload, String iconUrl) {
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.payload = payload == null ? new byte[0] : payload;
        this.iconUrl = iconUrl == null ? "" : iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushContent{title=" + title + ", content=" + content + ", iconUrl=" + iconUrl + "}";
    }
}
