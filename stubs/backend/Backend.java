/*
 * Stand-in for the app's backend (not the real server): one in-process server that
 * ProtoManager's transport reaches. It keeps a small state that runs and tests fill, computes each
 * answer from it, and pushes to the signed-in user's connection. Each part registers the requests
 * it answers in its constructor.
 */
package backend;

import android.os.SystemClock;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.ProtoAdapter;
import com.google.gson.Gson;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.http.HttpUtil;
import com.yy.hiyo.proto.GlobalBanInterface;
import com.yy.hiyo.proto.ITransport;
import com.yy.hiyo.proto.ProtoManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Backend implements ITransport, HttpUtil.IHttpTransport {
    private static Backend sInstance = new Backend();

    private final Map<String, Handler<?>> mHandlers = new HashMap<>();
    private final Map<String, CimHandler> mCimHandlers = new HashMap<>();
    private final Map<String, HttpHandler> mHttpHandlers = new HashMap<>();
    public final MessagingServer messaging;
    public final CimProxyServer cim;
    public final SessionServer sessions;
    public final UploadServer upload;
    public final RelationServer relation;
    public final RechargeServer recharge;
    public final AccessRecordsServer visits;
    public final UserServer users;
    public final ChannelServer channels;
    public final PostServer posts;
    public final FriendFinderServer friendFinder;
    public final GameServer game;
    public final AiServer ai;
    /**
     * The server's clock: the wall clock when it was made, then the device's elapsed time (a run's
     * idle moves it), but never behind the wall clock, which the device's clock may fall behind.
     */
    private final long mStartTime = System.currentTimeMillis();
    private final long mStartElapsed = SystemClock.elapsedRealtime();

    private Backend() {
        messaging = new MessagingServer(this);
        cim = new CimProxyServer(this);
        sessions = new SessionServer(this);
        upload = new UploadServer(this);
        relation = new RelationServer(this);
        recharge = new RechargeServer(this);
        visits = new AccessRecordsServer(this);
        users = new UserServer(this);
        channels = new ChannelServer(this);
        posts = new PostServer(this);
        friendFinder = new FriendFinderServer(this);
        game = new GameServer(this);
        ai = new AiServer(this);
    }

    @Override
    public long serverTime() {
        return Math.max(System.currentTimeMillis(), mStartTime + SystemClock.elapsedRealtime() - mStartElapsed);
    }

    public static Backend get() {
        return sInstance;
    }

    /** A fresh server with an empty state. */
    public static Backend reset() {
        sInstance = new Backend();
        return sInstance;
    }

    public interface Handler<Q extends AndroidMessage> {
        AndroidMessage handle(long uid, Q request) throws Error;
    }

    public interface CimHandler {
        byte[] handle(long uid, byte[] body) throws Error, IOException;
    }

    /** A refused request: its code and reason reach the caller's retryWhenError. */
    public static class Error extends Exception {
        public final int code;

        public Error(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    /** Answers an HTTP API path: the data of the {code, message, data} answer. */
    public interface HttpHandler {
        Object handle(long uid, Map<String, String> params) throws Error;
    }

    public void onHttp(String path, HttpHandler handler) {
        mHttpHandlers.put(path, handler);
    }

    @Override
    public synchronized String httpGet(long uid, String url, Map<String, String> params) {
        Map<String, Object> reply = new HashMap<>();
        HttpHandler handler = mHttpHandlers.get(url);
        try {
            if (handler == null) {
                throw new Error(404, "no handler for " + url);
            }
            reply.put("data", handler.handle(uid, params == null ? new HashMap<>() : params));
            reply.put("code", 0);
            reply.put("message", "");
        } catch (Error e) {
            reply.put("code", e.code);
            reply.put("message", e.getMessage());
        }
        return new Gson().toJson(reply);
    }

    public <Q extends AndroidMessage> void on(Class<Q> type, Handler<Q> handler) {
        mHandlers.put(type.getName(), handler);
    }

    public void onCim(String service, String function, CimHandler handler) {
        mCimHandlers.put(service + "/" + function, handler);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized Reply request(long uid, String type, byte[] body) {
        Handler handler = mHandlers.get(type);
        if (handler == null) {
            return new Reply(404, "no handler for " + type, null, null);
        }
        try {
            AndroidMessage request = (AndroidMessage) ProtoAdapter.get((Class) Class.forName(type)).decode(body);
            AndroidMessage response = handler.handle(uid, request);
            return new Reply(0, "", response.getClass().getName(), response.encode());
        } catch (Error e) {
            return new Reply(e.code, e.getMessage(), null, null);
        } catch (Exception e) {
            return new Reply(500, String.valueOf(e), null, null);
        }
    }

    @Override
    public synchronized Reply requestCIM(long uid, String service, String function, byte[] body) {
        CimHandler handler = mCimHandlers.get(service + "/" + function);
        if (handler == null) {
            return new Reply(404, "no handler for " + service + "/" + function, null, null);
        }
        try {
            return new Reply(0, "", null, handler.handle(uid, body));
        } catch (Error e) {
            return new Reply(e.code, e.getMessage(), null, null);
        } catch (IOException e) {
            return new Reply(400, String.valueOf(e), null, null);
        }
    }

    /** Whether the user is signed in on this device and connected: only then do pushes reach it. */
    public boolean isOnline(long uid) {
        return uid == AccountUtil.getUid() && ProtoManager.getInstance().isWSConnected();
    }

    public void push(long uid, String service, AndroidMessage message) {
        if (isOnline(uid)) {
            ProtoManager.getInstance().onNotify(service, message.getClass().getName(), message.encode());
        }
    }

    public void pushCim(long uid, int type, byte[] raw) {
        if (isOnline(uid)) {
            ProtoManager.getInstance().onCIMNotify(type, raw);
        }
    }

    /** Bans the user until the given time; the ban is pushed to the user's connection. */
    public void ban(long uid, long endTime) {
        if (isOnline(uid)) {
            GlobalBanInterface.INSTANCE.setBanEndTime(endTime);
        }
    }
}
