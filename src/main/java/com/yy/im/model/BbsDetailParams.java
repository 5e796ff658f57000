package com.yy.im.model;

/**
 * Where a BBS notice toast leads: the post (and its parent post, for a comment) to open, as
 * MSG_BBS_TYPE's Bundle describes it.
 */
public class BbsDetailParams {
    public final int bbsType;
    public final String ppostId;
    public final String postId;
    public final int postType;
    public final boolean fromToast;
    public final int jumpType;
    public final int ppostSource;
    public final String channelId;
    public final boolean isNotice;
    public final int ptype;

    /**
     * A plain holder: every field is set once here, in argument order, and never changes. ppostId
     * is the parent post, used for a comment.
     */
    public BbsDetailParams(int bbsType, String ppostId, String postId, int postType, boolean fromToast,
                           int jumpType, int ppostSource, String channelId, boolean isNotice, int ptype) {
        this.bbsType = bbsType;
        this.ppostId = ppostId;
        this.postId = postId;
        this.postType = postType;
        this.fromToast = fromToast;
        this.jumpType = jumpType;
        this.ppostSource = ppostSource;
        this.channelId = channelId;
        this.isNotice = isNotice;
        this.ptype = ptype;
    }
}
