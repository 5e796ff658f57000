package com.yy.hiyo.user.base.profilesource;

/** What the profile page is opened with: whose profile, from where, and what came along. */
public class ProfileReportBean {
    private long uid;
    /**
     * One of ShowSource's values (1 play with friends, 2 chat); 0 until set.
     */
    private int showSource;
    private int source;
    /**
     * Carried as given; this bean neither reads nor checks it.
     */
    private Object extObject;

    /** The pages a profile is opened from. */
    public static class ShowSource {
        private static final int PLAY_WITH_FRIENDS = 1;
        private static final int CHAT = 2;

        public static int getPlayWithFriends() {
            return PLAY_WITH_FRIENDS;
        }

        public static int getChat() {
            return CHAT;
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getShowSource() {
        return showSource;
    }

    public void setShowSource(int showSource) {
        this.showSource = showSource;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Object getExtObject() {
        return extObject;
    }

    public void setExtObject(Object extObject) {
        this.extObject = extObject;
    }
}
