package com.yy.hiyo.im;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.base.IMsgReqCallback;
import com.yy.hiyo.im.base.IMsgSendListener;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.hiyo.im.base.SendImMsgRes;

/** Sends, stores and revokes the signed-in user's one-to-one messages. */
public interface IMsgSendService {
    /**
     * Stores bean (the message as the chat shows it) as sending, sends param, then marks bean
     * sent or failed; callback may be null.
     */
    void sendOldIMToDbMsg(ImMsgReqParam param, ImMessageDBBean bean, IMsgReqCallback<SendImMsgRes> callback);

    /**
     * Sends without a callback; the message is still stored and marked sent or failed.
     */
    default void sendOldIMToDbMsg(ImMsgReqParam param, ImMessageDBBean bean) {
        sendOldIMToDbMsg(param, bean, null);
    }

    /** Sends param without keeping it (answers and signals the chat does not show). */
    void sendOldIMHttpMsg(ImMsgReqParam param, IMsgReqCallback<SendImMsgRes> callback);

    /** Revokes the message param names by uuid (from and to as sent). */
    void revokeMsg(ImMsgReqParam param, IMsgReqCallback<Object> callback);

    /** Stores a message of the signed-in user's chats without sending it. */
    void addMessageToLocalDb(ImMessageDBBean bean);

    /**
     * Listeners stay registered until removeListener is called with the same listener.
     */
    void addListener(IMsgSendListener listener);

    void removeListener(IMsgSendListener listener);
}
