package com.yy.hiyo.im;

import com.yy.appbase.im.ImPageSourceData;

/** The IM module's service. */
public interface ImService {
    IMsgReceiveService getReceiveMsg();

    IMsgSendService getSendService();

    /** The uid of the user whose chat page is open; 0 when none is. */
    long getCurrChatUid();

    /**
     * Set it back to 0 when the chat page closes, since 0 reads as none open.
     */
    void setCurrChatUid(long uid);

    /** Registers the IM module's events with the web pages' JS bridge, before a page loads. */
    void addImJsEvent();

    /** Opens the chat page with the user data names. */
    void openImPage(ImPageSourceData data);
}
