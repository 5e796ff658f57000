// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals.roaming;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hummer.im.Error;
import com.hummer.im.HMR;
import com.hummer.im._internals.JsonRPC;
import com.hummer.im._internals.JsonWire;
import com.hummer.im._internals.chat.ChatServiceImpl;
import com.hummer.im._internals.log.Log;
import com.hummer.im._internals.services.user.UserService;
import com.hummer.im._internals.shared.ServiceProvider;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.roaming.RoamingFetchingParams;
import com.hummer.im.model.chat.roaming.RoamingFetchingResult;
import com.hummer.im.model.completion.CompletionUtils;
import com.hummer.im.model.id.Identity;
import com.hummer.im.model.id.User;
import com.hummer.im.service.Channel;
import com.hummer.im.service.ChatService;
import com.hummer.im.service.RoamingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RoamingService over "FetchRoamingMessages" and "DeleteMessages".
 */
public final class RoamingServiceImpl implements RoamingService, ServiceProvider.Service {
    private static final String TAG = "RoamingService";

    private final List<RoamingChatListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void fetchHistoryMessages(@NonNull Identity chat, @NonNull RoamingFetchingParams params, boolean fromColdData,
                                     @Nullable final HMR.CompletionArg<RoamingFetchingResult> completion) {
        if (HMR.getState() != HMR.State.Opened) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_STATE, "HMR is not opened"));
            return;
        }
        final JSONObject request;
        try {
            request = new JSONObject().put("session", JsonWire.identity(chat)).put("limit", params.getLimit())
                    .put("fromColdData", fromColdData);
            Message anchor = params.getAnchor();
            if (anchor != null) {
                request.put("anchor", new JSONObject().put("uuid", anchor.getUuid() == null ? "" : anchor.getUuid())
                        .put("timestamp", anchor.getTimestamp()));
            }
        } catch (Exception e) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_BAD_DATA, "can't encode fetch: " + e, e));
            return;
        }
        JsonRPC.call("FetchRoamingMessages", request, new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Message> messages = new ArrayList<>();
                JSONArray array = response.optJSONArray("messages");
                for (int i = 0; array != null && i < array.length(); i++) {
                    try {
                        Message m = JsonWire.message(array.getJSONObject(i));
                        if (m != null) {
                            messages.add(m);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "skip bad history message: " + e);
                    }
                }
                CompletionUtils.dispatchSuccess(completion, new RoamingFetchingResult(messages,
                        response.optBoolean("hasMore"), response.optBoolean("nextFromColdData")));
            }

            @Override
            public void onFailure(Error error) {
                CompletionUtils.dispatchFailure(completion, error);
            }
        });
    }

    @Override
    public void deleteMessage(@NonNull final Message message, @Nullable final HMR.Completion completion) {
        User me = HMR.getMe();
        if (HMR.getState() != HMR.State.Opened || me == null) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_STATE, "HMR is not opened"));
            return;
        }
        Identity chat = ChatServiceImpl.chatOf(message);
        if (chat == null || message.getUuid() == null || message.getUuid().isEmpty()) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_ARGUMENT,
                    "delete needs a uuid and a receiver", message));
            return;
        }
        final JSONObject request;
        try {
            request = new JSONObject().put("session", JsonWire.identity(chat))
                    .put("uuids", new JSONArray(Collections.singletonList(message.getUuid())));
        } catch (Exception e) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_BAD_DATA, "can't encode delete: " + e, e));
            return;
        }
        JsonRPC.call("DeleteMessages", request, new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                ((ChatServiceImpl) ServiceProvider.get(ChatService.class)).dispatchDeleted(message);
                CompletionUtils.dispatchSuccess(completion);
            }

            @Override
            public void onFailure(Error error) {
                CompletionUtils.dispatchFailure(completion, error);
            }
        });
    }

    @Override
    public void addListener(RoamingChatListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RoamingChatListener listener) {
        listeners.remove(listener);
    }

    /** A message of chat arrived (from MQService). */
    public void notifyReceived(Identity chat, Message message) {
        if (chat == null) {
            return;
        }
        List<Message> one = Collections.singletonList(message);
        for (RoamingChatListener l : listeners) {
            try {
                l.onRoamingMessagesReceived(chat, one);
            } catch (RuntimeException e) {
                Log.e(TAG, "listener failed: " + e);
            }
        }
    }

    @Override
    public Class[] staticDependencies() {
        return new Class[]{UserService.class, Channel.class};
    }
}
