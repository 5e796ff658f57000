package com.yy.hiyo.im;

import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo;

/** Turns BBS posts into the post a chat quotes. */
public class IMPostUtils {
    public static IMPostData parseToIMPostData(BasePostInfo post) {
        // A null post gives null rather than an empty IMPostData, so callers must check.
        if (post == null) {
            return null;
        }
        IMPostData data = new IMPostData();
        data.setPostId(post.getPostId());
        data.setContent(post.getContent());
        return data;
    }
}
