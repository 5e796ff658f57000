// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals.mq;

import androidx.annotation.NonNull;

import com.hummer.im.Error;
import com.hummer.im.HMR;
import com.hummer.im._internals.JsonRPC;
import com.hummer.im._internals.JsonWire;
import com.hummer.im._internals.chat.ChatServiceImpl;
import com.hummer.im._internals.log.Log;
import com.hummer.im._internals.roaming.RoamingServiceImpl;
import com.hummer.im._internals.services.user.UserService;
import com.hummer.im._internals.shared.ServiceProvider;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.completion.CompletionUtils;
import com.hummer.im.model.completion.RichCompletion;
import com.hummer.im.model.id.User;
import com.hummer.im.service.Channel;
import com.hummer.im.service.ChatService;
import com.hummer.im.service.MQService;
import com.hummer.im.service.RoamingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the open user's messages: its inbox (one-to-one messages, revokes) and the sources
 * added here. Each queue numbers its entries; the service keeps, per user and queue, the last
 * number it delivered, so pushes that arrive twice are dropped and a gap is fetched.
 * <p>
 * On open it sends "Open" (which also returns the inbox entries after the last delivered one)
 * and registers every source with "AddSource"; after a reconnect it asks "FetchMessages" for
 * what each queue missed; on close it sends "Close". Pushes come through the Channel as
 * "cim.proto.PushService.IMPushMsg" and "...IMPushGroupSysMsg", each one queue entry
 * {"source": key, "seq": n, "kind": "message"|"revoke", "message": {...}}.
 */
public final class MQServiceImpl implements MQService, ServiceProvider.Service,
        Channel.NotificationHandler, Channel.StateChangedListener {
    private static final String TAG = "MQService";
    static final String INBOX = "inbox";
    static final String PUSH_MSG = "cim.proto.PushService.IMPushMsg";
    static final String PUSH_GROUP_SYS_MSG = "cim.proto.PushService.IMPushGroupSysMsg";

    private final Map<String, Source> sources = new LinkedHashMap<>();
    /** uid -> queue key -> last delivered seq. */
    private final Map<Long, Map<String, Long>> delivered = new HashMap<>();
    private Channel channel;
    private boolean open;
    private long uid;

    @Override
    public void addSource(Source source) {
        boolean register;
        synchronized (this) {
            if (sources.containsKey(source.key())) {
                return;
            }
            sources.put(source.key(), source);
            register = open;
        }
        Log.i(TAG, "addSource " + source);
        if (register) {
            register(source);
        }
    }

    @Override
    public void removeSource(Source source) {
        boolean unregister;
        synchronized (this) {
            unregister = sources.remove(source.key()) != null && open;
        }
        Log.i(TAG, "removeSource " + source);
        if (unregister) {
            try {
                JsonRPC.call("RemoveSource", new JSONObject().put("source", source.getMode().toJson()), logOnly("RemoveSource"));
            } catch (JSONException e) {
                Log.e(TAG, "removeSource: " + e);
            }
        }
    }

    private void register(final Source source) {
        final Source.Mode mode = source.getMode();
        final JSONObject request;
        try {
            request = new JSONObject().put("source", mode.toJson()).put("strategy", mode.strategy.name())
                    .put("afterSeq", lastSeq(source.key()));
        } catch (JSONException e) {
            Log.e(TAG, "addSource: " + e);
            return;
        }
        JsonRPC.call("AddSource", request, new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                accept(source.key(), response, mode.strategy != FetchStrategy.Continuously);
            }

            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "AddSource " + source + " failed: " + error);
            }
        });
    }

    /** A fetched batch of one queue: {"maxSeq": n, "messages": [entries]}. */
    private void accept(String key, JSONObject response, boolean skipBacklog) {
        long maxSeq = response.optLong("maxSeq");
        synchronized (this) {
            Map<String, Long> seqs = seqsOfUser();
            long last = seqs.containsKey(key) ? seqs.get(key) : 0L;
            if (maxSeq < last) {
                // The server no longer has what was delivered (it started afresh): start over.
                last = 0L;
            }
            seqs.put(key, skipBacklog ? Math.max(last, maxSeq) : last);
        }
        JSONArray entries = response.optJSONArray("messages");
        if (entries != null && !skipBacklog) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null) {
                    take(entry, false);
                }
            }
        }
    }

    /**
     * Delivers an entry unless it was delivered already. For a push that skips entries, the
     * queue is fetched from the last delivered one instead (the fetch brings this one too).
     */
    private void take(JSONObject entry, boolean pushed) {
        String key = entry.optString("source", INBOX);
        long seq = entry.optLong("seq");
        synchronized (this) {
            if (!open || (!INBOX.equals(key) && !sources.containsKey(key))) {
                Log.d(TAG, "drop entry of " + key + " (not listening)");
                return;
            }
            Map<String, Long> seqs = seqsOfUser();
            long last = seqs.containsKey(key) ? seqs.get(key) : 0L;
            if (seq <= last) {
                return;
            }
            if (pushed && seq > last + 1) {
                fetch(key);
                return;
            }
            seqs.put(key, seq);
        }
        deliver(entry);
    }

    private void deliver(JSONObject entry) {
        Message message;
        try {
            message = JsonWire.message(entry.getJSONObject("message"));
        } catch (Exception e) {
            Log.e(TAG, "bad entry " + entry + ": " + e);
            return;
        }
        if (message == null) {
            Log.i(TAG, "skip message with unknown content: " + entry);
            return;
        }
        ChatServiceImpl chat = (ChatServiceImpl) ServiceProvider.get(ChatService.class);
        String kind = entry.optString("kind", "message");
        if ("revoke".equals(kind)) {
            chat.dispatchRevoked(message);
        } else {
            chat.dispatchReceived(message);
            RoamingServiceImpl roaming = (RoamingServiceImpl) ServiceProvider.get(RoamingService.class);
            roaming.notifyReceived(ChatServiceImpl.chatOf(message), message);
        }
    }

    /** Asks the server for what the queue has after the last delivered entry. */
    private void fetch(final String key) {
        final JSONObject request;
        try {
            JSONObject source;
            synchronized (this) {
                if (INBOX.equals(key)) {
                    source = new JSONObject().put("kind", INBOX);
                } else if (sources.containsKey(key)) {
                    source = sources.get(key).getMode().toJson();
                } else {
                    return;
                }
            }
            request = new JSONObject().put("source", source).put("afterSeq", lastSeq(key));
        } catch (JSONException e) {
            Log.e(TAG, "fetch: " + e);
            return;
        }
        JsonRPC.call("FetchMessages", request, new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                accept(key, response, false);
            }

            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "FetchMessages " + key + " failed: " + error);
            }
        });
    }

    private synchronized long lastSeq(String key) {
        Long seq = seqsOfUser().get(key);
        return seq == null ? 0L : seq;
    }

    private Map<String, Long> seqsOfUser() {
        Map<String, Long> seqs = delivered.get(uid);
        if (seqs == null) {
            seqs = new HashMap<>();
            delivered.put(uid, seqs);
        }
        return seqs;
    }

    @Override
    public void onNotify(String serviceName, String functionName, byte[] data) {
        if (!PUSH_MSG.equals(functionName) && !PUSH_GROUP_SYS_MSG.equals(functionName)) {
            return;
        }
        JSONObject entry;
        try {
            entry = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Log.e(TAG, "bad push " + functionName + ": " + e);
            return;
        }
        take(entry, true);
    }

    @Override
    public void onChannelConnected() {
        List<String> keys = new ArrayList<>();
        synchronized (this) {
            if (!open) {
                return;
            }
            keys.add(INBOX);
            keys.addAll(sources.keySet());
        }
        Log.i(TAG, "channel connected, fetch " + keys);
        for (String key : keys) {
            fetch(key);
        }
    }

    @Override
    public void openService(@NonNull final RichCompletion completion) {
        final User me = HMR.getMe();
        final Channel ch = ServiceProvider.get(Channel.class);
        UserService users = ServiceProvider.get(UserService.class);
        if (me == null || ch == null) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_STATE, "no user or no Channel"));
            return;
        }
        synchronized (this) {
            uid = me.getId();
            channel = ch;
        }
        ch.addNotificationHandler(this);
        ch.addStateListener(this);
        final JSONObject request;
        try {
            request = new JSONObject().put("uid", me.getId()).put("region", users.getRegion())
                    .put("tags", new JSONArray(users.getTags())).put("appId", HMR.getAppId())
                    .put("afterSeq", lastSeq(INBOX));
        } catch (JSONException e) {
            unhook(ch);
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_BAD_DATA, "can't encode Open: " + e, e));
            return;
        }
        JsonRPC.call("Open", request, new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Source> toRegister;
                synchronized (MQServiceImpl.this) {
                    if (channel != ch) {
                        toRegister = null;
                    } else {
                        open = true;
                        toRegister = new ArrayList<>(sources.values());
                    }
                }
                if (toRegister == null) {
                    CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_STATE, "closed while opening"));
                    return;
                }
                Log.i(TAG, "opened for " + me.getId() + ", server time " + response.optLong("serverTs"));
                CompletionUtils.dispatchSuccess(completion);
                // After the open completes, so the backlog meets an Opened SDK.
                accept(INBOX, response, false);
                for (Source s : toRegister) {
                    register(s);
                }
            }

            @Override
            public void onFailure(Error error) {
                synchronized (MQServiceImpl.this) {
                    if (channel == ch) {
                        channel = null;
                    }
                }
                unhook(ch);
                CompletionUtils.dispatchFailure(completion, error);
            }
        });
    }

    @Override
    public void closeService() {
        Channel ch;
        boolean wasOpen;
        synchronized (this) {
            ch = channel;
            wasOpen = open;
            channel = null;
            open = false;
        }
        if (ch != null) {
            unhook(ch);
        }
        if (wasOpen) {
            // Its reply comes after the user is gone, so it is not waited for.
            JsonRPC.call("Close", new JSONObject(), new JsonRPC.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onFailure(Error error) {
                    Log.d(TAG, "Close: " + error);
                }
            });
        }
    }

    private void unhook(Channel ch) {
        ch.removeNotificationHandler(this);
        ch.removeStateListener(this);
    }

    private static JsonRPC.Callback logOnly(final String function) {
        return new JsonRPC.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(Error error) {
                Log.e(TAG, function + " failed: " + error);
            }
        };
    }

    @Override
    public Class[] staticDependencies() {
        return new Class[]{UserService.class, Channel.class, ChatService.class, RoamingService.class};
    }
}
