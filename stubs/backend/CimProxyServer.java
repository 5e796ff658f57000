/*
 * Stand-in for the server side of the IM SDK (com.hummer.im in stubs/): the proxy service
 * "cim.private.hago.proxy" that the SDK's requests reach through the app's Channel
 * (ProtoManager.sendCIMRpc with "ProxyService/<function>"). Requests and replies are JSON objects
 * in UTF-8, the SDK's own format (see com.hummer.im._internals.JsonWire and MQServiceImpl).
 *
 * State: the one-to-one history of each pair of users and the history of each channel session,
 * the revoked uuids, the uuids each user deleted, every user's queues (the inbox, private
 * sources) and each shared source's queue, the sources each open user subscribes to.
 * A queue entry is {"source", "seq", "kind": "message"|"revoke", "message"}; it is pushed with
 * Backend.pushCim, type 1 (IMPushMsg) for a user's own queues and type 2 (IMPushGroupSysMsg) for a
 * shared source. Refusals: 4000 bad request, 4002 not allowed, 4004 not found (the Channel does
 * not retry these).
 */
package backend;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public final class CimProxyServer {
    public static final String SERVICE = "cim.private.hago.proxy";
    /** History older than this is cold: a page from hot data stops before it. */
    public static final long COLD_AFTER_MS = 7L * 24 * 3600 * 1000;
    static final int PUSH_MSG = 1;
    static final int PUSH_GROUP_SYS_MSG = 2;
    static final String INBOX = "inbox";

    private final Backend backend;
    /** Queue by storage key: "inbox@uid", "private:name@uid", "shared:id". */
    private final Map<String, List<JSONObject>> queues = new HashMap<>();
    /** History by session key: "p2p:small:big" (uids) or "app:id". Sorted by timestamp. */
    private final Map<String, List<JSONObject>> sessions = new HashMap<>();
    private final Set<String> revoked = new HashSet<>();
    /** uid -> uuids that user deleted from a one-to-one chat (hidden for that user only). */
    private final Map<Long, Set<String>> deletedBy = new HashMap<>();
    /** uid -> the open session's region, tags and subscribed source keys. */
    private final Map<Long, Client> clients = new HashMap<>();

    private static final class Client {
        final String region;
        final Set<String> tags = new LinkedHashSet<>();
        final Set<String> sources = new LinkedHashSet<>();

        Client(String region) {
            this.region = region;
        }
    }

    private interface JsonHandler {
        JSONObject handle(long uid, JSONObject request) throws Backend.Error, JSONException;
    }

    public CimProxyServer(Backend backend) {
        this.backend = backend;
        on("Open", this::open);
        on("Close", this::close);
        on("AddSource", this::addSource);
        on("RemoveSource", this::removeSource);
        on("FetchMessages", this::fetchMessages);
        on("SendP2PMessage", this::sendP2PMessage);
        on("RevokeP2PMessage", this::revokeP2PMessage);
        on("FetchRoamingMessages", this::fetchRoamingMessages);
        on("DeleteMessages", this::deleteMessages);
    }

    private void on(String function, JsonHandler handler) {
        backend.onCim(SERVICE, "ProxyService/" + function, (uid, body) -> {
            JSONObject request;
            try {
                request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new Backend.Error(4000, function + ": bad JSON: " + e.getMessage());
            }
            try {
                synchronized (CimProxyServer.this) {
                    return handler.handle(uid, request).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException | RuntimeException e) {
                throw new Backend.Error(4000, function + ": bad request: " + e);
            }
        });
    }

    // ---- requests ----

    /** {"uid","region","tags","appId","afterSeq"} -> {"serverTs","maxSeq","messages"}: a new session. */
    private JSONObject open(long uid, JSONObject req) throws Backend.Error, JSONException {
        if (req.optLong("uid") != uid) {
            throw new Backend.Error(4002, "open for " + req.optLong("uid") + " by " + uid);
        }
        Client client = new Client(req.optString("region"));
        JSONArray tags = req.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            client.tags.add(tags.optString(i));
        }
        clients.put(uid, client);
        return batch(queue(INBOX, uid), req.optLong("afterSeq")).put("serverTs", backend.serverTime());
    }

    /** {} -> {}: the session ends, with its subscriptions. */
    private JSONObject close(long uid, JSONObject req) {
        clients.remove(uid);
        return new JSONObject();
    }

    /** {"source","strategy","afterSeq"} -> {"maxSeq","messages"} (messages only for Continuously). */
    private JSONObject addSource(long uid, JSONObject req) throws Backend.Error, JSONException {
        Client client = client(uid);
        String key = sourceKey(req.getJSONObject("source"));
        if (INBOX.equals(key)) {
            throw new Backend.Error(4000, "the inbox is not a source to add");
        }
        client.sources.add(key);
        List<JSONObject> queue = queue(key, uid);
        if ("Continuously".equals(req.optString("strategy", "Continuously"))) {
            return batch(queue, req.optLong("afterSeq"));
        }
        return new JSONObject().put("maxSeq", queue.size()).put("messages", new JSONArray());
    }

    /** {"source"} -> {}. */
    private JSONObject removeSource(long uid, JSONObject req) throws Backend.Error, JSONException {
        client(uid).sources.remove(sourceKey(req.getJSONObject("source")));
        return new JSONObject();
    }

    /** {"source","afterSeq"} -> {"maxSeq","messages"}: the inbox or a subscribed source. */
    private JSONObject fetchMessages(long uid, JSONObject req) throws Backend.Error, JSONException {
        Client client = client(uid);
        String key = sourceKey(req.getJSONObject("source"));
        if (!INBOX.equals(key) && !client.sources.contains(key)) {
            throw new Backend.Error(4002, "not subscribed to " + key);
        }
        return batch(queue(key, uid), req.optLong("afterSeq"));
    }

    /** {"message"} -> {"uuid","timestamp"}: stored in the chat's history, queued to and pushed to the receiver. */
    private JSONObject sendP2PMessage(long uid, JSONObject req) throws Backend.Error, JSONException {
        JSONObject message = req.getJSONObject("message");
        JSONObject sender = message.optJSONObject("sender");
        JSONObject receiver = message.optJSONObject("receiver");
        if (sender == null || !"user".equals(sender.optString("type")) || sender.optLong("id") != uid) {
            throw new Backend.Error(4002, "a message must be sent as its sender");
        }
        if (receiver == null || !"user".equals(receiver.optString("type")) || receiver.optLong("id") <= 0) {
            throw new Backend.Error(4000, "a one-to-one message needs a user receiver");
        }
        JSONObject content = message.optJSONObject("content");
        if (content == null || content.optString("type").isEmpty()) {
            throw new Backend.Error(4000, "a message needs a content with a type");
        }
        if (message.optString("uuid").isEmpty()) {
            throw new Backend.Error(4000, "a message needs a uuid");
        }
        JSONObject stored = deliverP2P(uid, receiver.optLong("id"), new JSONObject(message.toString()), 0);
        return new JSONObject().put("uuid", stored.getString("uuid")).put("timestamp", stored.getLong("timestamp"));
    }

    /** {"message": {"uuid","sender","receiver"}} -> {}: the sender revokes; the other side is told. */
    private JSONObject revokeP2PMessage(long uid, JSONObject req) throws Backend.Error, JSONException {
        JSONObject header = req.getJSONObject("message");
        String uuid = header.optString("uuid");
        JSONObject sender = header.optJSONObject("sender");
        JSONObject receiver = header.optJSONObject("receiver");
        JSONObject stored = null;
        if (sender != null && receiver != null && "user".equals(receiver.optString("type"))) {
            stored = find(sessions.get(p2pKey(sender.optLong("id"), receiver.optLong("id"))), uuid);
        }
        if (stored == null) {
            for (Map.Entry<String, List<JSONObject>> e : sessions.entrySet()) {
                if (e.getKey().startsWith("p2p:") && (stored = find(e.getValue(), uuid)) != null) {
                    break;
                }
            }
        }
        if (stored == null) {
            throw new Backend.Error(4004, "no message " + uuid);
        }
        JSONObject from = stored.getJSONObject("sender");
        if (from.optLong("id") != uid) {
            throw new Backend.Error(4002, "only the sender revokes " + uuid);
        }
        if (revoked.add(uuid)) {
            long other = stored.getJSONObject("receiver").optLong("id");
            JSONObject notice = new JSONObject().put("uuid", uuid).put("sender", from)
                    .put("receiver", stored.getJSONObject("receiver")).put("timestamp", stored.optLong("timestamp"));
            enqueue(INBOX, other, "revoke", notice, PUSH_MSG);
        }
        return new JSONObject();
    }

    /**
     * {"session", "anchor"?: {"uuid","timestamp"}, "limit", "fromColdData"} ->
     * {"messages" (oldest first), "hasMore", "nextFromColdData"}: the newest page before the
     * anchor, from hot data (the last COLD_AFTER_MS) unless fromColdData.
     */
    private JSONObject fetchRoamingMessages(long uid, JSONObject req) throws Backend.Error, JSONException {
        String key = sessionKey(uid, req.getJSONObject("session"));
        List<JSONObject> all = sessions.containsKey(key) ? sessions.get(key) : Collections.emptyList();
        Set<String> hidden = deletedBy.containsKey(uid) ? deletedBy.get(uid) : Collections.emptySet();
        JSONObject anchor = req.optJSONObject("anchor");
        int end = all.size();
        if (anchor != null) {
            int at = indexOf(all, anchor.optString("uuid"));
            if (at >= 0) {
                end = at;
            } else {
                long ts = anchor.optLong("timestamp");
                end = 0;
                while (end < all.size() && all.get(end).optLong("timestamp") < ts) {
                    end++;
                }
            }
        }
        boolean cold = req.optBoolean("fromColdData");
        long coldBefore = backend.serverTime() - COLD_AFTER_MS;
        List<JSONObject> candidates = new ArrayList<>();
        boolean coldLeft = false;
        for (int i = 0; i < end; i++) {
            JSONObject m = all.get(i);
            if (revoked.contains(m.optString("uuid")) || hidden.contains(m.optString("uuid"))) {
                continue;
            }
            if (!cold && m.optLong("timestamp") < coldBefore) {
                coldLeft = true;
                continue;
            }
            candidates.add(m);
        }
        int limit = req.optInt("limit", 20) > 0 ? req.optInt("limit", 20) : 20;
        int from = Math.max(0, candidates.size() - limit);
        boolean hasMore = from > 0;
        return new JSONObject().put("messages", new JSONArray(candidates.subList(from, candidates.size())))
                .put("hasMore", hasMore).put("nextFromColdData", !hasMore && coldLeft);
    }

    /**
     * {"session","uuids"} -> {"deleted"}: from a channel session for everyone, from a one-to-one
     * chat for the caller only. None found: 4004.
     */
    private JSONObject deleteMessages(long uid, JSONObject req) throws Backend.Error, JSONException {
        String key = sessionKey(uid, req.getJSONObject("session"));
        List<JSONObject> history = sessions.get(key);
        JSONArray uuids = req.optJSONArray("uuids");
        JSONArray deleted = new JSONArray();
        for (int i = 0; history != null && uuids != null && i < uuids.length(); i++) {
            String uuid = uuids.optString(i);
            int at = indexOf(history, uuid);
            if (at < 0) {
                continue;
            }
            if (key.startsWith("app:")) {
                history.remove(at);
            } else {
                deletedBy.computeIfAbsent(uid, k -> new HashSet<>()).add(uuid);
            }
            deleted.put(uuid);
        }
        if (deleted.length() == 0) {
            throw new Backend.Error(4004, "no such message in " + key);
        }
        return new JSONObject().put("deleted", deleted);
    }

    // ---- what runs and tests fill ----

    /** A content in the wire form: {"type": type, "data": data}. */
    public static JSONObject content(String type, JSONObject data) {
        try {
            return new JSONObject().put("type", type).put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A push content in the wire form. */
    public static JSONObject pushContent(String title, String text, String payload, String iconUrl) {
        try {
            return new JSONObject().put("title", title).put("content", text)
                    .put("payload", Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)))
                    .put("iconUrl", iconUrl);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** from sends to to, as SendP2PMessage does; returns the uuid. */
    public synchronized String sendP2P(long from, long to, JSONObject content, @Nullable JSONObject pushContent) {
        try {
            JSONObject message = new JSONObject().put("uuid", UUID.randomUUID().toString())
                    .put("sender", user(from)).put("receiver", user(to)).put("content", copy(content));
            if (pushContent != null) {
                message.put("pushContent", copy(pushContent));
            }
            return deliverP2P(from, to, message, 0).getString("uuid");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A server notification (its bytes are the given JSON text) from from to to; returns the uuid. */
    public String sendNotification(long from, long to, String json) {
        try {
            return sendP2P(from, to, content("notification", new JSONObject().put("notification",
                    Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)))), null);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A message of a channel (session id = CRC32 of channelId, as the app computes it): kept in the
     * channel's history and pushed to the subscribers of its shared source. timestamp 0 = now.
     */
    public synchronized String publishToChannel(String channelId, String region, long from, JSONObject content,
                                                @Nullable JSONObject pushContent, long timestamp) {
        try {
            long id = channelHash(channelId);
            JSONObject message = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("sender", user(from))
                    .put("receiver", new JSONObject().put("type", "app").put("name", channelId).put("id", id)
                            .put("region", region == null ? "" : region))
                    .put("timestamp", timestamp > 0 ? timestamp : backend.serverTime())
                    .put("content", copy(content));
            if (pushContent != null) {
                message.put("pushContent", copy(pushContent));
            }
            store("app:" + id, message);
            enqueue("shared:" + id, 0, "message", message, PUSH_GROUP_SYS_MSG);
            return message.getString("uuid");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A message into a private source of uid (such as "hago_channel"); returns the uuid. */
    public synchronized String pushToPrivateSource(long uid, String sourceName, long from, JSONObject content,
                                                   @Nullable JSONObject pushContent) {
        try {
            JSONObject message = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("sender", user(from))
                    .put("receiver", user(uid)).put("timestamp", backend.serverTime()).put("content", copy(content));
            if (pushContent != null) {
                message.put("pushContent", copy(pushContent));
            }
            enqueue("private:" + sourceName, uid, "message", message, PUSH_MSG);
            return message.getString("uuid");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The one-to-one history of a and b, oldest first (revoked ones included). */
    public synchronized List<JSONObject> p2pHistory(long a, long b) {
        List<JSONObject> h = sessions.get(p2pKey(a, b));
        return h == null ? Collections.emptyList() : new ArrayList<>(h);
    }

    public synchronized boolean isRevoked(String uuid) {
        return revoked.contains(uuid);
    }

    /** Whether uid has an open SDK session. */
    public synchronized boolean isOpen(long uid) {
        return clients.containsKey(uid);
    }

    /** The source keys ("private:name", "shared:id") uid subscribes to. */
    public synchronized Set<String> sourcesOf(long uid) {
        Client c = clients.get(uid);
        return c == null ? Collections.emptySet() : new LinkedHashSet<>(c.sources);
    }

    public static long channelHash(String channelId) {
        CRC32 crc = new CRC32();
        crc.update(channelId.getBytes());
        return crc.getValue();
    }

    // ---- state ----

    private JSONObject deliverP2P(long from, long to, JSONObject message, long timestamp) throws JSONException {
        String key = p2pKey(from, to);
        JSONObject existing = find(sessions.get(key), message.optString("uuid"));
        if (existing != null) {
            return existing;
        }
        message.put("timestamp", timestamp > 0 ? timestamp : backend.serverTime());
        store(key, message);
        enqueue(INBOX, to, "message", message, PUSH_MSG);
        return message;
    }

    private void store(String sessionKey, JSONObject message) {
        List<JSONObject> h = sessions.computeIfAbsent(sessionKey, k -> new ArrayList<>());
        long ts = message.optLong("timestamp");
        int at = h.size();
        while (at > 0 && h.get(at - 1).optLong("timestamp") > ts) {
            at--;
        }
        h.add(at, message);
    }

    /** Appends to a queue and pushes the entry to whoever listens to it. */
    private void enqueue(String key, long uid, String kind, JSONObject message, int pushType) throws JSONException {
        List<JSONObject> queue = queue(key, uid);
        JSONObject entry = new JSONObject().put("source", key).put("seq", queue.size() + 1).put("kind", kind)
                .put("message", message);
        queue.add(entry);
        byte[] raw = entry.toString().getBytes(StandardCharsets.UTF_8);
        if (key.startsWith("shared:")) {
            for (Map.Entry<Long, Client> c : clients.entrySet()) {
                if (c.getValue().sources.contains(key)) {
                    backend.pushCim(c.getKey(), pushType, raw);
                }
            }
        } else if (INBOX.equals(key) || (clients.containsKey(uid) && clients.get(uid).sources.contains(key))) {
            backend.pushCim(uid, pushType, raw);
        }
    }

    private List<JSONObject> queue(String key, long uid) {
        String storage = key.startsWith("shared:") ? key : key + "@" + uid;
        return queues.computeIfAbsent(storage, k -> new ArrayList<>());
    }

    private static JSONObject batch(List<JSONObject> queue, long afterSeq) throws JSONException {
        if (afterSeq > queue.size() || afterSeq < 0) {
            afterSeq = 0;
        }
        JSONArray out = new JSONArray();
        for (int i = (int) afterSeq; i < queue.size(); i++) {
            out.put(queue.get(i));
        }
        return new JSONObject().put("maxSeq", queue.size()).put("messages", out);
    }

    private Client client(long uid) throws Backend.Error {
        Client c = clients.get(uid);
        if (c == null) {
            throw new Backend.Error(4002, "no open session for " + uid);
        }
        return c;
    }

    private static String sourceKey(JSONObject source) throws Backend.Error {
        switch (source.optString("kind")) {
            case INBOX:
                return INBOX;
            case "private":
                return "private:" + source.optString("name");
            case "shared":
                return "shared:" + source.optLong("id");
            default:
                throw new Backend.Error(4000, "unknown source " + source);
        }
    }

    private static String sessionKey(long uid, JSONObject session) throws Backend.Error {
        if ("app".equals(session.optString("type"))) {
            return "app:" + session.optLong("id");
        }
        if ("user".equals(session.optString("type"))) {
            return p2pKey(uid, session.optLong("id"));
        }
        throw new Backend.Error(4000, "unknown session " + session);
    }

    private static String p2pKey(long a, long b) {
        return "p2p:" + Math.min(a, b) + ":" + Math.max(a, b);
    }

    /** The caller's object may change after the call; the state keeps its own copy. */
    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    private static JSONObject user(long uid) throws JSONException {
        return new JSONObject().put("type", "user").put("id", uid);
    }

    @Nullable
    private static JSONObject find(@Nullable List<JSONObject> list, String uuid) {
        int at = list == null ? -1 : indexOf(list, uuid);
        return at < 0 ? null : list.get(at);
    }

    private static int indexOf(List<JSONObject> list, String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (uuid.equals(list.get(i).optString("uuid"))) {
                return i;
            }
        }
        return -1;
    }
}
