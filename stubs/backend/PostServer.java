/*
 * Stand-in for the app's backend, its posts part: the bbs manager service "net.ihago.bbs.srv.mgr",
 * keeping each user's posts and who liked which; it also gives the activity service's like-me
 * summary from those likes.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.Header;
import common.Page;
import net.ihago.act.api.lowactive.GetLikeMeReq;
import net.ihago.act.api.lowactive.GetLikeMeRsp;
import net.ihago.act.api.lowactive.VoiceRoom;
import net.ihago.bbs.srv.entity.Post;
import net.ihago.bbs.srv.mgr.GetNewPostsNoticeReq;
import net.ihago.bbs.srv.mgr.GetNewPostsNoticeRes;
import net.ihago.bbs.srv.mgr.GetUserPostInfoReq;
import net.ihago.bbs.srv.mgr.GetUserPostInfoRes;
import net.ihago.bbs.srv.mgr.LikePostReq;
import net.ihago.bbs.srv.mgr.LikePostRes;
import net.ihago.bbs.srv.mgr.PostInfo;
import net.ihago.bbs.srv.mgr.PostsNotice;

public final class PostServer {
    public static final String SERVICE = "net.ihago.bbs.srv.mgr";

    private final List<Post> mPosts = new ArrayList<>();
    private final Map<String, Set<Long>> mLikes = new HashMap<>();

    PostServer(Backend backend) {
        backend.on(GetUserPostInfoReq.class, (uid, req) -> {
            Page page = req.page == null ? new Page.Builder().build() : req.page;
            long offset = page.offset == null ? 0 : page.offset;
            long limit = page.limit == null || page.limit <= 0 ? 20 : page.limit;
            List<PostInfo> infos = new ArrayList<>();
            synchronized (this) {
                List<Post> own = new ArrayList<>();
                for (Post post : mPosts) {
                    if (req.uid != null && req.uid.equals(post.creator_uid)) {
                        own.add(0, withLikes(post));
                    }
                }
                for (long i = offset; i < own.size() && infos.size() < limit; i++) {
                    infos.add(new PostInfo.Builder().post(own.get((int) i)).build());
                }
            }
            return new GetUserPostInfoRes.Builder().header(ok()).posts(infos).build();
        });
        // The newest post of those the user follows, as the new-posts notice.
        backend.on(GetNewPostsNoticeReq.class, (uid, req) -> {
            Set<Long> follows = backend.relation.follows(uid);
            synchronized (this) {
                Post newest = null;
                for (Post post : mPosts) {
                    if (follows.contains(post.creator_uid) && (newest == null || post.created_time > newest.created_time)) {
                        newest = post;
                    }
                }
                return new GetNewPostsNoticeRes.Builder().notice(newest == null ? null : new PostsNotice.Builder()
                        .topic_id(newest.post_id).content(newest.content).type(1).build()).build();
            }
        });
        // The activity service's like-me summary: how many likes others gave the user's posts.
        backend.on(GetLikeMeReq.class, (uid, req) -> {
            long likes = 0;
            synchronized (this) {
                for (Post post : mPosts) {
                    if (post.creator_uid == uid) {
                        Set<Long> by = likes(post.post_id);
                        likes += by.size() - (by.contains(uid) ? 1 : 0);
                    }
                }
            }
            return new GetLikeMeRsp.Builder().room(new VoiceRoom.Builder().like_num(likes).build()).build();
        });
        backend.on(LikePostReq.class, (uid, req) -> {
            synchronized (this) {
                if (find(req.post_id) == null) {
                    throw new Backend.Error(404, "no post " + req.post_id);
                }
                Set<Long> likes = likes(req.post_id);
                if (Boolean.FALSE.equals(req.like)) {
                    likes.remove(uid);
                } else {
                    likes.add(uid);
                }
                return new LikePostRes.Builder().header(ok()).like_cnt((long) likes.size()).build();
            }
        });
    }

    private static Header ok() {
        return new Header.Builder().sname(SERVICE).code(0L).build();
    }

    private Post find(String postId) {
        for (Post post : mPosts) {
            if (post.post_id.equals(postId)) {
                return post;
            }
        }
        return null;
    }

    private Post withLikes(Post post) {
        return post.newBuilder().like_cnt((long) likes(post.post_id).size()).build();
    }

    /** Adds a public post of creator, made at createdTime. */
    public synchronized void addPost(String postId, long creator, String content, long createdTime) {
        mPosts.add(new Post.Builder().post_id(postId).creator_uid(creator).content(content)
                .created_time(createdTime).visibility(0).build());
    }

    /** Who liked post postId. */
    public synchronized Set<Long> likes(String postId) {
        return mLikes.computeIfAbsent(postId, id -> new LinkedHashSet<>());
    }
}
