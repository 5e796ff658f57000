/*
 * Holds one official-account notice together with the fields of the message that carried it, each
 * set once in the constructor; SessionBeanConverter reads them through these getters to build the
 * message a session row is built from.
 */
package com.yy.im.session.bean;

import com.yy.appbase.data.oas.OfficialAccountsDb;

/**
 * A received official-account notice: the message that brought it (session, send time, seq,
 * sender) and the notice.
 */
public class OfficialAccountBean {
    private final String sessionId;
    /**
     * SessionBeanConverter uses this as both the send time and the client send time.
     */
    private final long sendTime;
    private final String seq;
    private final long uid;
    private final OfficialAccountsDb officialAccountsDb;

    public OfficialAccountBean(String sessionId, long sendTime, String seq, long uid, OfficialAccountsDb officialAccountsDb) {
        this.sessionId = sessionId;
        this.sendTime = sendTime;
        this.seq = seq;
        this.uid = uid;
        this.officialAccountsDb = officialAccountsDb;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getSeq() {
        return seq;
    }

    public long getUid() {
        return uid;
    }

    public OfficialAccountsDb getOfficialAccountsDb() {
        return officialAccountsDb;
    }
}
