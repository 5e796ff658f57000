// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.chat;

import androidx.annotation.NonNull;

import com.hummer.im.model.id.Identity;
import com.hummer.im.model.id.User;

/**
 * One chat message. ChatService.send fills in the uuid (when empty), the sender and the server's
 * timestamp; a received message has them from the server.
 */
public final class Message {
    private String uuid;
    private User sender;
    private Identity receiver;
    private long timestamp;
    private Content content;
    private PushContent pushContent;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public Identity getReceiver() {
        return receiver;
    }

    public void setReceiver(Identity receiver) {
        this.receiver = receiver;
    }

    /** Milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public PushContent getPushContent() {
        return pushContent;
    }

    public void setPushContent(PushContent pushContent) {
        this.pushContent = pushContent;
    }

    @NonNull
    @Override
    public String toString() {
        return "Message{uuid=" + uuid + ", sender=" + sender + ", receiver=" + receiver
                + ", timestamp=" + timestamp + ", content=" + content + "}";
    }
}
