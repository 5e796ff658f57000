package com.yy.hiyo.im.base;

/**
 * What the server answered to a sent one-to-one message: its send time, the server's seq and,
 * over CIM, its uuid.
 */
public class SendImMsgRes {
    private final long sendTime;
    private final String serverSeq;
    private final String uuid;

    /**
     * Values are stored as given and never change; nothing is checked.
     */
    public SendImMsgRes(long sendTime, String serverSeq, String uuid) {
        this.sendTime = sendTime;
        this.serverSeq = serverSeq;
        this.uuid = uuid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getServerSeq() {
        return serverSeq;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        // All three fields appear, so one log line identifies the answer.
        return "SendImMsgRes{sendTime=" + sendTime + ", serverSeq=" + serverSeq + ", uuid=" + uuid + "}";
    }
}
