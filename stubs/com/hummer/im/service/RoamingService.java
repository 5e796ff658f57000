// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hummer.im.HMR;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.roaming.RoamingFetchingParams;
import com.hummer.im.model.chat.roaming.RoamingFetchingResult;
import com.hummer.im.model.id.Identity;

import java.util.List;

/**
 * The history the server keeps for each chat: an AppSession (channel) or a one-to-one chat with a
 * User.
 */
public interface RoamingService {

    /** Told when messages of a chat arrive while open. */
    interface RoamingChatListener {
        default void onRoamingMessagesReceived(@NonNull Identity chat, @NonNull List<Message> messages) {
        }
    }

    /**
     * One page of the chat's history before params' anchor, oldest first. fromColdData reads the
     * older, cold part the previous page pointed to.
     */
    void fetchHistoryMessages(@NonNull Identity chat, @NonNull RoamingFetchingParams params, boolean fromColdData,
                              @Nullable HMR.CompletionArg<RoamingFetchingResult> completion);

    /**
     * Deletes a message from its chat's history (by uuid): the receiver when it is an AppSession,
     * otherwise the one-to-one chat with the other user.
     */
    void deleteMessage(@NonNull Message message, @Nullable HMR.Completion completion);

    void addListener(RoamingChatListener listener);

    void removeListener(RoamingChatListener listener);
}
