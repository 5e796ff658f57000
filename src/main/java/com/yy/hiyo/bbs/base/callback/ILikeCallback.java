package com.yy.hiyo.bbs.base.callback;

/** Hears how liking a post went: its id and likes now, or why it failed. */
public interface ILikeCallback {
    /**
     * likeCount is 0 when the response carries no count.
     */
    void onSuccess(String postId, long likeCount);

    void onFail(String postId, String reason, int code);
}
