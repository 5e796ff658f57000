// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hummer.im.HMR;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.id.Identity;

/**
 * One-to-one chat: sending and revoking messages, and listening to the messages of a chat (or
 * of all chats) as they are sent, received, revoked or deleted.
 */
public interface ChatService {

    interface MessageListener {
        void beforeSendingMessage(@NonNull Message message);

        void afterSendingMessage(@NonNull Message message);

        void beforeReceivingMessage(@NonNull Message message);

        void afterReceivingMessage(@NonNull Message message);

        void onRevokeMessage(@NonNull Message message);

        void onDeleteMessage(@NonNull Message message);
    }

    /**
     * Sends a message to a user (the receiver must be a User and the content set). The uuid is
     * made when empty, the sender is the open user and the timestamp is the server's once sent.
     */
    void send(@NonNull Message message, @Nullable HMR.Completion completion);

    /** Revokes a message the open user sent (by its uuid), for both sides. */
    void revoke(@NonNull Message message, @Nullable HMR.Completion completion);

    /**
     * Listens to the messages of one chat (a User or an AppSession), or of every chat and source
     * when target is null.
     */
    void addMessageListener(@Nullable Identity target, @NonNull MessageListener listener);
}
