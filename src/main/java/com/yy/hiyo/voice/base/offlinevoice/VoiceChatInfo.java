package com.yy.hiyo.voice.base.offlinevoice;

/** A voice message: where its recording is and how long it lasts (s). */
public class VoiceChatInfo {
    private final String url;
    /**
     * Seconds, unlike RecordListener's milliseconds: 3000 ms there is 3 here.
     */
    private final long duration;

    public VoiceChatInfo(String url, long duration) {
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }
}
