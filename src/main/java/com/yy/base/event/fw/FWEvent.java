package com.yy.base.event.fw;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;

/**
 * The app's framework events: a part tells the others that something happened (an action of
 * FWEventActionKey, with its data). No part of this build listens, so an event is only logged.
 */
public class FWEvent {
    private static final String TAG = "FWEvent";

    /** Sends the event from sender off the caller's stack, on the main thread. */
    public static void sendEventAsync(int type, Object sender, int action, Object data) {
        // Posted to the main thread so the caller returns at once. Only the sender's simple class
        // name is logged, null for no sender, and data is logged by its toString.
        YYTaskExecutor.postToMainThread(() -> MLog.info(TAG, "event type %d action %d from %s: %s",
                type, action, sender == null ? null : sender.getClass().getSimpleName(), data));
    }
}
