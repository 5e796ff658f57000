/*
 * Runs on the given looper and passes each Boolean found in a message's obj to the manager's
 * callback, skipping the message when no callback is set.
 */
package com.yy.im.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 将消息中携带的布尔结果转发给回调
 */
class OutOfLineHandler extends Handler {
    final ImOufOfLineManager manager;

    OutOfLineHandler(ImOufOfLineManager manager, Looper loop) {
        super(loop);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages whose obj is null or not a Boolean are ignored.
        if (msg.obj instanceof Boolean) {
            boolean isOutOfLine = (boolean) msg.obj;
            if (manager.callback != null) {
                manager.callback.onCallback(isOutOfLine);
            }
        }
    }
}
