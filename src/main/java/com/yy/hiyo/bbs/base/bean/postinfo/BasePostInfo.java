package com.yy.hiyo.bbs.base.bean.postinfo;

import com.yy.hiyo.bbs.base.bean.TagBean;

import java.io.Serializable;
import java.util.List;

/** A BBS post as the app hands it between pages. */
public class BasePostInfo implements Serializable {
    private String token;
    private String postId;
    /**
     * Boxed, so it is null when not set; unboxing it then throws a NullPointerException.
     */
    private Long creatorUid;
    private String content;
    /**
     * parsePostInfo stores 0 when the post has no type.
     */
    private int postType;
    /**
     * Starts empty rather than null, but setActivityId can still store null.
     */
    private String activityId = "";
    private int requestSource;
    /**
     * May be null. Every element must stay serializable for this class to serialize.
     */
    private List<TagBean> mTags;

    /** The post's share token, which reports carry. */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /** Who wrote the post. */
    public Long getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(Long creatorUid) {
        this.creatorUid = creatorUid;
    }

    /** The post's text. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    /** The activity the post takes part in; empty for none. */
    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /** Which request brought the post (as reports name it). */
    public int getRequestSource() {
        return requestSource;
    }

    public void setRequestSource(int requestSource) {
        this.requestSource = requestSource;
    }

    public List<TagBean> getMTags() {
        return mTags;
    }

    public void setMTags(List<TagBean> tags) {
        this.mTags = tags;
    }
}
