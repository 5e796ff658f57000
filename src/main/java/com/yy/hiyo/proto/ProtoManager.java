/*
 * Bridges callers and an ITransport: send and sendRpc encode a Wire message, pass it with the
 * signed-in uid and its class name as type, decode the reply by the type it names and post it to
 * the callback on the main thread; sendCIMRpc does the same with raw bytes. Every attempt reads
 * the current transport, and a failed one asks the callback whether to try again, up to MAX_TRIES.
 * Pushes enter through onNotify and onCIMNotify and go to the listeners registered for their
 * service name or type.
 */
package com.yy.hiyo.proto;

import android.os.SystemClock;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.ProtoAdapter;
import com.yy.appbase.account.AccountUtil;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.proto.callback.ICIMProtoCallback;
import com.yy.hiyo.proto.callback.ICIMProtoNotify;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.hiyo.proto.callback.IProtoNotify;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import common.Header;

/**
 * Requests to the backend and its pushes. A request is encoded and handed to the transport at
 * once; its answer reaches the callback on the main thread. Without a connection the callback
 * hears a timeout.
 */
public class ProtoManager {
    private static final String TAG = "ProtoManager";
    /**
     * Counts attempts, the first included: a request reaches the transport at most three times.
     */
    private static final int MAX_TRIES = 3;
    /**
     * Not final: reset swaps it, and callers that kept the old instance keep using that one.
     */
    private static ProtoManager sInstance = new ProtoManager();

    private final AtomicLong mSeq = new AtomicLong();
    private final List<IProtoNotify<?>> mNotifies = new CopyOnWriteArrayList<>();
    private final List<ICIMProtoNotify<byte[]>> mCIMNotifies = new CopyOnWriteArrayList<>();
    /**
     * Null while disconnected; each attempt reads it once into a local, so a disconnect during an
     * attempt leaves that attempt's transport in place.
     */
    private volatile ITransport mTransport;
    private volatile long mServiceTime;
    /**
     * Taken at the same moment as mServiceTime, so the server's time later is about serviceTime
     * plus elapsedRealtime() minus clientRealTime.
     */
    private volatile long mClientRealTime;

    public static ProtoManager getInstance() {
        return sInstance;
    }

    /** A new process's state: no connection, no listeners. */
    public static void reset() {
        sInstance = new ProtoManager();
    }

    public static boolean isSuccessCode(long code) {
        return code == 0;
    }

    /** Connects to the backend, as the app's network does once the user is signed in. */
    public void connect(ITransport transport) {
        mTransport = transport;
        mServiceTime = transport.serverTime();
        mClientRealTime = SystemClock.elapsedRealtime();
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.WSCLIENT_CONNECT_SUCCESS));
    }

    public void disconnect() {
        mTransport = null;
    }

    public boolean isWSConnected() {
        return mTransport != null;
    }

    public long getServiceTime() {
        return mServiceTime;
    }

    public long getClientRealTime() {
        return mClientRealTime;
    }

    public Header getHeader(String sname) {
        // Each call takes the next sequence id from an atomic counter, so headers built on any
        // thread never share one.
        return new Header.Builder().sname(sname).seqid(mSeq.incrementAndGet()).code(0L).build();
    }

    public String getResponseError(int code) {
        return code == 0 ? "success" : "error code " + code;
    }

    /** A service request: the answer is the service's own message type, its code in its header. */
    public <T extends AndroidMessage> void send(AndroidMessage request, IProtoCallback<T> callback) {
        call(request, callback, false);
    }

    public <T extends AndroidMessage> void sendRpc(AndroidMessage request, IProtoCallback<T> callback) {
        call(request, callback, true);
    }

    @SuppressWarnings("unchecked")
    private <T extends AndroidMessage> void call(AndroidMessage request, IProtoCallback<T> callback, boolean rpc) {
        // Encoded once; every retry resends the same bytes, header and sequence id included.
        byte[] body = request.encode();
        for (int tries = 1; ; tries++) {
            ITransport transport = mTransport;
            if (transport == null) {
                // With no connection the callback is asked about a timeout, canRetry true on tries
                // 1 and 2 and false on the third; the third ends the call whatever it answers, and
                // a null callback ends it at once.
                if (callback == null || !callback.retryWhenTimeout(tries < MAX_TRIES) || tries >= MAX_TRIES) {
                    return;
                }
                continue;
            }
            // Waits on the calling thread for the transport's reply.
            ITransport.Reply reply = transport.request(AccountUtil.getUid(), request.getClass().getName(), body);
            if (callback == null) {
                return;
            }
            // A reply without body is a server error: the callback gets its reason and code, cast
            // to int, and may ask for another try.
            if (reply.body == null) {
                if (!callback.retryWhenError(tries < MAX_TRIES, reply.reason, (int) reply.code) || tries >= MAX_TRIES) {
                    return;
                }
                continue;
            }
            final T message;
            try {
                message = (T) ProtoAdapter.get(Class.forName(reply.type)).decode(reply.body);
            } catch (IOException | ClassNotFoundException e) {
                MLog.error(TAG, "bad reply %s: %s", reply.type, e);
                // An undecodable reply is reported once as code -1 with canRetry false; the answer
                // is ignored and nothing is resent.
                callback.retryWhenError(false, String.valueOf(e), -1);
                return;
            }
            // Only the final answer moves to the main thread; the retry hooks above run on the
            // caller's thread.
            YYTaskExecutor.postToMainThread(() -> {
                if (rpc) {
                    callback.onResponse(message, reply.code, reply.reason);
                } else {
                    callback.onResponse(message);
                }
            });
            return;
        }
    }

    public void sendCIMRpc(String service, String function, byte[] body, ICIMProtoCallback<byte[]> callback) {
        for (int tries = 1; ; tries++) {
            ITransport transport = mTransport;
            ITransport.Reply reply = transport == null ? null
                    : transport.requestCIM(AccountUtil.getUid(), service, function, body);
            boolean retry;
            if (reply == null) {
                retry = callback.retryWhenTimeout(tries < MAX_TRIES);
            } else if (reply.body == null) {
                retry = callback.retryWhenError(tries < MAX_TRIES, reply.reason, (int) reply.code);
            } else {
                YYTaskExecutor.postToMainThread(() -> callback.onResponse(reply.body));
                return;
            }
            // Same limit as call: the third failed try ends it even if the callback asks for more.
            if (!retry || tries >= MAX_TRIES) {
                return;
            }
        }
    }

    public void registerNotify(IProtoNotify<?> notify) {
        // Not deduplicated: a listener added twice hears each push twice, and remove takes out one
        // copy.
        mNotifies.add(notify);
    }

    public void unregisterNotify(IProtoNotify<?> notify) {
        mNotifies.remove(notify);
    }

    public void registerCIMNotify(ICIMProtoNotify<byte[]> notify) {
        if (!mCIMNotifies.contains(notify)) {
            mCIMNotifies.add(notify);
        }
    }

    public void unregisterCIMNotify(ICIMProtoNotify<byte[]> notify) {
        mCIMNotifies.remove(notify);
    }

    /** A push from the backend to one service's listeners, delivered on the main thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onNotify(String serviceName, String type, byte[] body) {
        // Decoded on the main thread; a push of an unknown or broken type is logged and dropped.
        YYTaskExecutor.postToMainThread(() -> {
            Object message;
            try {
                message = ProtoAdapter.get(Class.forName(type)).decode(body);
            } catch (IOException | ClassNotFoundException e) {
                MLog.error(TAG, "bad notify %s: %s", type, e);
                return;
            }
            for (IProtoNotify notify : mNotifies) {
                // The copy-on-write list iterates a snapshot, so a listener may unregister itself
                // while being told.
                if (serviceName.equals(notify.serviceName())) {
                    notify.onNotify(message);
                }
            }
        });
    }

    public void onCIMNotify(int type, byte[] body) {
        YYTaskExecutor.postToMainThread(() -> {
            for (ICIMProtoNotify<byte[]> notify : mCIMNotifies) {
                if (notify.uri() == type) {
                    notify.onNotify(body);
                }
            }
        });
    }
}
