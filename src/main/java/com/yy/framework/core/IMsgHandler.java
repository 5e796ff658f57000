package com.yy.framework.core;

import android.os.Message;

/**
 * What MsgDispatcher hands a message to: a controller, or the registry standing in for one.
 */
public interface IMsgHandler {
    /**
     * Messages sent with sendMessage arrive here on the main thread.
     */
    void handleMessage(Message msg);

    /**
     * Runs on the sender's thread; what it returns is what sendMessageSync hands back.
     */
    Object handleMessageSync(Message msg);
}
