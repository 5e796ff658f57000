package com.yy.im.session.bean;

/**
 * How a presenter's sessions are listed: whether they are entrance rows (1), which the reports of
 * the list do not count as conversations, and how many of them the list shows (0: no limit).
 */
public class SessionConfig {
    public int entrance;
    public int displayLimit;

    public SessionConfig(int entrance, int displayLimit) {
        this.entrance = entrance;
        this.displayLimit = displayLimit;
    }
}
