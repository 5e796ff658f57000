package com.yy.hiyo.im.base;

/**
 * The channel notices' summary the channel module reports: how many new notices there are, the
 * newest one's text and its time (ms).
 */
public class ChannelNoticeMessage {
    private int extCounts;
    private String content;
    private long time;

    public ChannelNoticeMessage(int extCounts, String content, long time) {
        this.extCounts = extCounts;
        this.content = content;
        this.time = time;
    }

    public int getExtCounts() {
        return extCounts;
    }

    /**
     * Only the count changes after construction; content and time stay as the channel module
     * reported them.
     */
    public void setExtCounts(int extCounts) {
        this.extCounts = extCounts;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
