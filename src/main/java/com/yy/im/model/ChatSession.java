package com.yy.im.model;

/**
 * One row of the session list: a conversation of some type, shown from its last message (or other
 * data, T). refreshData rebuilds the shown fields from it whenever it changes.
 */
public abstract class ChatSession<T> {
    private final int type;
    private T lastMessage;
    private String sessionId;
    private CharSequence title;
    private CharSequence summary;

    public ChatSession(int type, T lastMessage) {
        this.type = type;
        this.lastMessage = lastMessage;
        if (lastMessage != null) {
            refreshData();
        }
    }

    /** Rebuilds the shown fields from the last message. */
    public abstract void refreshData();

    public int getType() {
        return type;
    }

    public T getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(T lastMessage) {
        this.lastMessage = lastMessage;
        if (lastMessage != null) {
            refreshData();
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }
}
