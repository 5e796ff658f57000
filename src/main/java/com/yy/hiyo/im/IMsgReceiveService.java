package com.yy.hiyo.im;

/** Receives one-to-one IM messages, by pull and from the CIM push. */
public interface IMsgReceiveService {
    /** Registers the handler for messages that arrive over CIM. */
    void ensureCimMsgHander();

    /** Pulls the waiting messages; pullType is an ikxd.msg.PullType value. */
    void pullMsg(int pullType);

    /** Forgets what was received for the previous account. */
    void onAccountChange();
}
