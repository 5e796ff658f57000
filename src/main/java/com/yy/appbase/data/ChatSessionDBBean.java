package com.yy.appbase.data;

/**
 * One stored chat session (a row of the user's session box), found by its session id.
 */
public class ChatSessionDBBean extends BaseDBBean {
    private String sessionId;
    private long timestamp; // the send time of its last message (ms)
    private String lastMsg; // its last message, as JSON
    private int sessionType; // the type code of its row (ChatSession.getType), 0 for a single chat
    private boolean stickTop; // kept on top of the list
    private int unreadType; // 0: its unread shows as a count; 1: as a text (notifications off)
    private int unreadCount; // its unread messages
    private boolean strangerChat; // kept in the stranger list
    private boolean muted;
    private String draft; // what was typed and not sent when the chat was left
    private long lastReqPostTime; // the created time of the newest post of the peer shown in the chat

    /**
     * A null sessionId matches nothing by index in MyBox, so only the id or the same object finds
     * that row.
     */
    @Override
    public Object getIndex() {
        // Two beans with the same session id count as one session: updating with either replaces
        // the same row.
        return sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Rows are the beans themselves, so changing the session id of a bean in a box changes that
     * row's key in place.
     */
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

    public long getLastReqPostTime() {
        return lastReqPostTime;
    }

    public void setLastReqPostTime(long lastReqPostTime) {
        this.lastReqPostTime = lastReqPostTime;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public boolean isStickTop() {
        return stickTop;
    }

    public void setStickTop(boolean stickTop) {
        this.stickTop = stickTop;
    }

    public int getUnreadType() {
        return unreadType;
    }

    public void setUnreadType(int unreadType) {
        this.unreadType = unreadType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isStrangerChat() {
        return strangerChat;
    }

    public void setStrangerChat(boolean strangerChat) {
        this.strangerChat = strangerChat;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
