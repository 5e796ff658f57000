package com.yy.hiyo.im;

import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo;

/** Turns BBS posts into the post a chat quotes. */
public class IMPostUtils {
    public static IMPostData parseToIMPostData(BasePostInfo post) {
        return post == null ? null : new IMPostData();
    }
}
