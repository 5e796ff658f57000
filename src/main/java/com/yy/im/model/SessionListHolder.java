package com.yy.im.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions an entrance row stands for, newest first.
 */
public class SessionListHolder {
    private final List<ChatSession> sessions;

    public SessionListHolder(List<? extends ChatSession> sessions) {
        this.sessions = new ArrayList<>(sessions);
    }

    public List<ChatSession> getSessions() {
        return sessions;
    }

    /** The newest session, or null when there is none. */
    public ChatSession getNewest() {
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    /**
     * Shows the sessions on their entrance row: the newest one's title and summary, its time, how
     * many there are and the avatars of the first four.
     */
    void showOn(ChatSession<?> row) {
        ChatSession newest = getNewest();
        if (newest != null) {
            CharSequence summary = newest.getSummary();
            row.setSummary(TextUtils.isEmpty(summary) ? newest.getTitle() : newest.getTitle() + ": " + summary);
            row.setTimestamp(newest.getTimestamp());
        } else {
            row.setSummary("");
        }
        List<String> avatars = new ArrayList<>();
        for (ChatSession session : sessions) {
            if (avatars.size() == 4) {
                break;
            }
            avatars.add(session.getAvatarUrl());
        }
        row.setAvatarUrls(avatars);
        row.setExtraCount(sessions.size());
        row.setStatus(1);
    }

    /** The sessions' unread messages together. */
    public int getUnreadCount() {
        int count = 0;
        for (ChatSession session : sessions) {
            count += session.getUnreadCount();
        }
        return count;
    }
}
