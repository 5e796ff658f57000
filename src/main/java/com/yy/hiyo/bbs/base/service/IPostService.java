package com.yy.hiyo.bbs.base.service;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.hiyo.bbs.base.bean.PostExtInfo;
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo;
import com.yy.hiyo.bbs.base.callback.ILikeCallback;

import common.Page;
import net.ihago.bbs.srv.mgr.GetUserPostInfoRes;
import net.ihago.bbs.srv.mgr.PostInfo;

/** Posts (bbs). */
public interface IPostService {
    /**
     * Refreshes whether the signed-in user may post (a permission status); callback, when given,
     * gets it.
     */
    void getPermissionStatus(ICommonCallback<Integer> callback);

    /** A page of uid's posts, newest first (token: the paging token of a later page, null first). */
    void getUserPostInfo(long uid, String token, Page page, ICommonCallback<GetUserPostInfoRes> callback);

    /** The newest post of uid, for a chat with uid to show; null data when uid has none. */
    void fetchPostForImPage(long uid, ICommonCallback<PostInfo> callback);

    /** The post as pages show it; null when info holds none. */
    BasePostInfo parsePostInfo(PostInfo info);

    /** Likes (like false: unlikes) post postId, from where ext says. */
    void like(String postId, boolean like, PostExtInfo ext, ILikeCallback callback);
}
