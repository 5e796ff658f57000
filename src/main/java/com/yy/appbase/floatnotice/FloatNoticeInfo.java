package com.yy.appbase.floatnotice;

import java.util.ArrayList;
import java.util.List;

/**
 * A float notice shown over the windows until it is closed or hidden by its id; sent with
 * ImBaseMsgDef.MSG_SHOW_FLOAT_NOTICE (and MSG_UPDATE_FLOAT_NOTICE). The black and white lists name
 * the windows it must not, or only may, show on (empty: no limit).
 */
public class FloatNoticeInfo {
    /**
     * The id cannot change; closing, hiding and updating all find the notice by it.
     */
    private final String noticeId;
    private String title;
    private String content;
    private String iconUrl;
    /**
     * Both lists are final and live: fill them through the getters, since they are never replaced.
     * Both empty means any window.
     */
    private final List<String> blackWindowList = new ArrayList<>();
    private final List<String> whiteWindowList = new ArrayList<>();

    /**
     * None of the arguments is checked; title, content and iconUrl may be null.
     */
    public FloatNoticeInfo(String noticeId, String title, String content, String iconUrl) {
        this.noticeId = noticeId;
        this.title = title;
        this.content = content;
        this.iconUrl = iconUrl;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getBlackWindowList() {
        return blackWindowList;
    }

    public List<String> getWhiteWindowList() {
        return whiteWindowList;
    }
}
