package com.yy.appbase.data;

/**
 * One stored chat session (a row of the user's session box), found by its session id.
 */
public class ChatSessionDBBean extends BaseDBBean {
    private String sessionId;
    private long timestamp; // the send time of its last message (ms)
    private String lastMsg; // its last message, as JSON

    @Override
    public Object getIndex() {
        return sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }
}
