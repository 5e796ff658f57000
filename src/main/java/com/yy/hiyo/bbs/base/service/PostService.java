/*
 * Serves posts through the proto manager; each request carries a header made for the bbs manager
 * service. getUserPostInfo answers through an Answer, which turns errors and timeouts into the
 * common callback's onFail. fetchPostForImPage builds on getUserPostInfo with a first page of one
 * post, and parsePostInfo copies a wire post into a BasePostInfo. The refresh counter is the only
 * state shared between calls and is guarded by the instance lock.
 */
package com.yy.hiyo.bbs.base.service;

import androidx.annotation.Nullable;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.base.utils.SettingFlags;
import com.yy.hiyo.bbs.base.bean.PostExtInfo;
import com.yy.hiyo.bbs.base.bean.postinfo.BasePostInfo;
import com.yy.hiyo.bbs.base.callback.ILikeCallback;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;

import common.Page;
import net.ihago.bbs.srv.entity.Post;
import net.ihago.bbs.srv.mgr.GetUserPostInfoReq;
import net.ihago.bbs.srv.mgr.GetUserPostInfoRes;
import net.ihago.bbs.srv.mgr.LikePostReq;
import net.ihago.bbs.srv.mgr.LikePostRes;
import net.ihago.bbs.srv.mgr.PostInfo;

/**
 * The bbs module's posts, plainly. The post permission status is the one last given by the
 * server's config (kept under "post_permission_status"; 0: may post); each refresh reads it again
 * and counts itself. Posts and likes are the bbs manager's (net.ihago.bbs.srv.mgr).
 */
public class PostService implements IPostService {
    private int mRefreshCount;

    @Override
    public void getPermissionStatus(ICommonCallback<Integer> callback) {
        // Only the increment is locked; the setting read and the callback run outside the lock.
        synchronized (this) {
            mRefreshCount++;
        }
        // A missing setting reads as 0.
        int status = SettingFlags.getIntValue("post_permission_status", 0);
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    /** How many times the status was refreshed. */
    public synchronized int getRefreshCount() {
        return mRefreshCount;
    }

    private static final String SERVICE = "net.ihago.bbs.srv.mgr";

    @Override
    public void getUserPostInfo(long uid, String token, Page page, final ICommonCallback<GetUserPostInfoRes> callback) {
        GetUserPostInfoReq req = new GetUserPostInfoReq.Builder()
                .header(ProtoManager.getInstance().getHeader(SERVICE)).uid(uid).page(page).build();
        // callback is used with no null check, both here and in Answer, so it must not be null.
        ProtoManager.getInstance().send(req, new Answer<GetUserPostInfoRes>(callback) {
            @Override
            public void onResponse(@Nullable GetUserPostInfoRes res) {
                callback.onSuccess(res);
            }
        });
    }

    @Override
    public void fetchPostForImPage(long uid, final ICommonCallback<PostInfo> callback) {
        // Offset 0 and limit 1 ask for just the first post of the list.
        Page first = new Page.Builder().offset(0L).limit(1L).build();
        getUserPostInfo(uid, null, first, new ICommonCallback<GetUserPostInfoRes>() {
            @Override
            public void onSuccess(GetUserPostInfoRes res, Object... args) {
                // A null response and an empty post list both give null, so callers see "no post"
                // the same way.
                callback.onSuccess(res == null || res.posts.isEmpty() ? null : res.posts.get(0));
            }

            @Override
            public void onFail(int errorCode, String errorReason, Object... args) {
                // Passes the code and reason on and drops any extra args.
                callback.onFail(errorCode, errorReason);
            }
        });
    }

    @Override
    public BasePostInfo parsePostInfo(PostInfo info) {
        // Null info, a null post or a post without an id all give null.
        Post post = info == null ? null : info.post;
        if (post == null || post.post_id == null) {
            return null;
        }
        BasePostInfo result = new BasePostInfo();
        result.setPostId(post.post_id);
        result.setCreatorUid(post.creator_uid);
        result.setContent(post.content);
        // A null post type becomes 0; token, activity, request source and tags stay at their
        // defaults.
        result.setPostType(post.post_type == null ? 0 : post.post_type);
        return result;
    }

    @Override
    public void like(final String postId, boolean like, PostExtInfo ext, final ILikeCallback callback) {
        // With no ext, the request's attach page and token are left null.
        LikePostReq req = new LikePostReq.Builder().header(ProtoManager.getInstance().getHeader(SERVICE))
                .post_id(postId).like(like)
                .attach_page(ext == null ? null : ext.getAttachPage())
                .token(ext == null ? null : ext.getToken())
                .build();
        ProtoManager.getInstance().send(req, new IProtoCallback<LikePostRes>() {
            @Override
            public void onResponse(@Nullable LikePostRes res) {
                if (callback != null) {
                    // A missing response or like count is reported as 0 likes, not as a failure.
                    callback.onSuccess(postId, res == null || res.like_cnt == null ? 0 : res.like_cnt);
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                if (callback != null) {
                    callback.onFail(postId, reason, code);
                }
                // Returning false declines the retry after the failure has been reported.
                return false;
            }
        });
    }

    /** Hands a failed request to callback's onFail. */
    private abstract static class Answer<T extends com.squareup.wire.AndroidMessage> extends IProtoCallback<T> {
        private final ICommonCallback<?> callback;

        Answer(ICommonCallback<?> callback) {
            this.callback = callback;
        }

        @Override
        public boolean retryWhenError(boolean canRetry, String reason, int code) {
            // Server errors pass on their code and reason unchanged.
            callback.onFail(code, reason);
            return false;
        }

        @Override
        public boolean retryWhenTimeout(boolean canRetry) {
            // A timeout is reported as code -1 with reason "timeout", and no retry is asked for.
            callback.onFail(-1, "timeout");
            return false;
        }
    }
}
