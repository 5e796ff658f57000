// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hummer.im.Error;
import com.hummer.im.HMR;
import com.hummer.im._internals.JsonRPC;
import com.hummer.im._internals.JsonWire;
import com.hummer.im._internals.log.Log;
import com.hummer.im._internals.services.user.UserService;
import com.hummer.im._internals.shared.ServiceProvider;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.completion.CompletionUtils;
import com.hummer.im.model.id.Identity;
import com.hummer.im.model.id.User;
import com.hummer.im.service.Channel;
import com.hummer.im.service.ChatService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ChatService: sends and revokes over the "SendP2PMessage" and "RevokeP2PMessage" requests, and
 * hands what MQService receives to the listeners. Listeners stay across close and open.
 */
public final class ChatServiceImpl implements ChatService, ServiceProvider.Service {
    private static final String TAG = "ChatService";

    private static final class Entry {
        final Identity target;
        final MessageListener listener;

        Entry(Identity target, MessageListener listener) {
            this.target = target;
            this.listener = listener;
        }
    }

    private final List<Entry> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void send(@NonNull final Message message, @Nullable final HMR.Completion completion) {
        User me = HMR.getMe();
        if (HMR.getState() != HMR.State.Opened || me == null) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_STATE, "HMR is not opened"));
            return;
        }
        if (!(message.getReceiver() instanceof User) || message.getContent() == null) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_ARGUMENT,
                    "a message needs a User receiver and a content", message));
            return;
        }
        if (message.getUuid() == null || message.getUuid().isEmpty()) {
            message.setUuid(UUID.randomUUID().toString());
        }
        message.setSender(me);
        message.setTimestamp(System.currentTimeMillis());
        final JSONObject request;
        try {
            request = new JSONObject().put("message", JsonWire.message(message));
        } catch (Exception e) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_BAD_DATA, "can't encode message: " + e, e));
            return;
        }
        final Identity chat = message.getReceiver();
        for (Entry e : matching(chat)) {
            e.listener.beforeSendingMessage(message);
        }
        JsonRPC.call("SendP2PMessage", request, new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                message.setTimestamp(response.optLong("timestamp", message.getTimestamp()));
                for (Entry e : matching(chat)) {
                    e.listener.afterSendingMessage(message);
                }
                CompletionUtils.dispatchSuccess(completion);
            }

            @Override
            public void onFailure(Error error) {
                CompletionUtils.dispatchFailure(completion, error);
            }
        });
    }

    @Override
    public void revoke(@NonNull final Message message, @Nullable final HMR.Completion completion) {
        User me = HMR.getMe();
        if (HMR.getState() != HMR.State.Opened || me == null) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_STATE, "HMR is not opened"));
            return;
        }
        if (message.getUuid() == null || message.getUuid().isEmpty()) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_ARGUMENT, "revoke needs a uuid"));
            return;
        }
        if (message.getSender() == null) {
            message.setSender(me);
        }
        final JSONObject request;
        try {
            request = new JSONObject().put("message", JsonWire.header(message));
        } catch (Exception e) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_BAD_DATA, "can't encode revoke: " + e, e));
            return;
        }
        JsonRPC.call("RevokeP2PMessage", request, new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                dispatchRevoked(message);
                CompletionUtils.dispatchSuccess(completion);
            }

            @Override
            public void onFailure(Error error) {
                CompletionUtils.dispatchFailure(completion, error);
            }
        });
    }

    @Override
    public void addMessageListener(@Nullable Identity target, @NonNull MessageListener listener) {
        for (Entry e : listeners) {
            if (e.listener == listener && (e.target == null ? target == null : e.target.equals(target))) {
                return;
            }
        }
        listeners.add(new Entry(target, listener));
    }

    /** A received message: the chat is the AppSession it went to, or else its sender. */
    public void dispatchReceived(Message message) {
        for (Entry e : matching(chatOf(message))) {
            try {
                e.listener.beforeReceivingMessage(message);
                e.listener.afterReceivingMessage(message);
            } catch (RuntimeException ex) {
                Log.e(TAG, "listener failed on " + message + ": " + ex);
            }
        }
    }

    public void dispatchRevoked(Message message) {
        for (Entry e : matching(chatOf(message))) {
            try {
                e.listener.onRevokeMessage(message);
            } catch (RuntimeException ex) {
                Log.e(TAG, "listener failed on revoke " + message + ": " + ex);
            }
        }
    }

    public void dispatchDeleted(Message message) {
        for (Entry e : matching(chatOf(message))) {
            try {
                e.listener.onDeleteMessage(message);
            } catch (RuntimeException ex) {
                Log.e(TAG, "listener failed on delete " + message + ": " + ex);
            }
        }
    }

    /** The chat a message belongs to from the open user's side. */
    public static Identity chatOf(Message message) {
        Identity receiver = message.getReceiver();
        if (receiver instanceof User) {
            User me = HMR.getMe();
            User sender = message.getSender();
            if (sender != null && me != null && !sender.equals(me)) {
                return sender;
            }
        }
        return receiver;
    }

    private List<Entry> matching(Identity chat) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : listeners) {
            if (e.target == null || e.target.equals(chat)) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public Class[] staticDependencies() {
        return new Class[]{UserService.class, Channel.class};
    }
}
