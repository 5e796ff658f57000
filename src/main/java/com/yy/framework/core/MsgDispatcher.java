/*
 * Keeps a map from message id to one handler, in a process-wide instance that Environment
 * replaces. Registering an id again replaces its handler. Async sends go through a main-looper
 * Handler whose handleMessage looks the handler up at delivery time, so registration changes made
 * before then take effect. Unknown ids are only logged.
 */
package com.yy.framework.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.base.logger.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes a message to the handler registered for its id: sendMessage delivers it later on the
 * main thread, sendMessageSync at once on the caller's thread, returning the handler's answer.
 */
public class MsgDispatcher {
    private static final String TAG = "MsgDispatcher";
    static MsgDispatcher sInstance = new MsgDispatcher();

    /**
     * ConcurrentHashMap lets any thread register, unregister or send sync messages while the main
     * thread reads it.
     */
    private final Map<Integer, IMsgHandler> mHandlers = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IMsgHandler handler = mHandlers.get(msg.what);
            if (handler == null) {
                MLog.warn(TAG, "no handler for message %d", msg.what);
            } else {
                handler.handleMessage(msg);
            }
        }
    };

    public static MsgDispatcher getInstance() {
        return sInstance;
    }

    public void registerMessage(int what, IMsgHandler handler) {
        mHandlers.put(what, handler);
    }

    /** Drops the handler only while it is still the one registered for the id. */
    public void unRegisterMessage(int what, IMsgHandler handler) {
        mHandlers.remove(what, handler);
    }

    public void sendMessage(int what) {
        sendMessage(what, 0, 0, null);
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    public void sendMessage(int what, int arg1, int arg2) {
        sendMessage(what, arg1, arg2, null);
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        sendMessage(Message.obtain(null, what, arg1, arg2, obj));
    }

    public void sendMessage(Message msg) {
        sendMessageDelayed(msg, 0);
    }

    public void sendMessageDelayed(Message msg, long delayMillis) {
        // The message is copied before queueing, so the caller's Message is never enqueued and
        // stays the caller's to reuse; a delay of 0 still waits for a later looper pass.
        mMainHandler.sendMessageDelayed(Message.obtain(msg), delayMillis);
    }

    public Object sendMessageSync(int what) {
        return sendMessageSync(Message.obtain(null, what));
    }

    public Object sendMessageSync(Message msg) {
        IMsgHandler handler = mHandlers.get(msg.what);
        if (handler == null) {
            MLog.warn(TAG, "no handler for sync message %d", msg.what);
            // A missing handler yields null, the same as a handler answering null.
            return null;
        }
        return handler.handleMessageSync(msg);
    }
}
