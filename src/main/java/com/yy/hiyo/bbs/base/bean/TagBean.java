package com.yy.hiyo.bbs.base.bean;

import java.io.Serializable;

/** A tag of a post: the topic it belongs to and its own id. */
public class TagBean implements Serializable {
    /**
     * Public and possibly null. Serializable so tags can travel with a BasePostInfo.
     */
    public String mId;
    public String mTopicId;
}
