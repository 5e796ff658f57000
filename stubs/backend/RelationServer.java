/*
 * Stand-in for the app's backend, its relation part: the follow service
 * "net.ihago.room.srv.follow", keeping whom each user follows (and when, and from where); the
 * follow and fans lists and the friends (users who follow each other) are computed from it.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.Header;
import common.Page;
import net.ihago.room.srv.follow.EPath;
import net.ihago.room.srv.follow.FollowReq;
import net.ihago.room.srv.follow.FollowRes;
import net.ihago.room.srv.follow.GetFansListReq;
import net.ihago.room.srv.follow.GetFansListRes;
import net.ihago.room.srv.follow.GetFollowListReq;
import net.ihago.room.srv.follow.GetFollowListRes;
import net.ihago.room.srv.follow.GetFriendListReq;
import net.ihago.room.srv.follow.GetFriendListRes;
import net.ihago.room.srv.follow.RelationItem;

public final class RelationServer {
    public static final String SERVICE = "net.ihago.room.srv.follow";

    /** A follow: when it was made and from where. */
    private static final class Follow {
        final long ts;
        final EPath path;

        Follow(long ts, EPath path) {
            this.ts = ts;
            this.path = path;
        }
    }

    private final Map<Long, Set<Long>> mFollows = new HashMap<>();
    private final Map<String, Follow> mFollowInfo = new HashMap<>();
    private long mClock = 1;

    RelationServer(Backend backend) {
        backend.on(FollowReq.class, (uid, req) -> {
            if (req.uid == null || req.uid <= 0 || req.uid == uid) {
                throw new Backend.Error(400, "bad follow " + req.uid);
            }
            follow(uid, req.uid, req.path);
            return new FollowRes.Builder().header(header()).build();
        });
        backend.on(GetFollowListReq.class, (uid, req) -> {
            List<RelationItem> page = new ArrayList<>();
            Page next = page(newestFirst(uid, follows(uid)), req.page, page, uid, true);
            return new GetFollowListRes.Builder().header(header()).items(page).page(next).build();
        });
        backend.on(GetFansListReq.class, (uid, req) -> {
            List<RelationItem> page = new ArrayList<>();
            Page next = page(newestFirst(uid, fans(uid)), req.page, page, uid, false);
            return new GetFansListRes.Builder().header(header()).items(page).page(next).build();
        });
        backend.on(GetFriendListReq.class, (uid, req) ->
                new GetFriendListRes.Builder().header(header()).uids(new ArrayList<>(friends(uid))).build());
    }

    private static Header header() {
        return new Header.Builder().sname(SERVICE).code(0L).build();
    }

    /** uid follows target (from path), now. */
    public synchronized void follow(long uid, long target, EPath path) {
        if (follows(uid).add(target)) {
            mFollowInfo.put(uid + ">" + target, new Follow(mClock++, path == null ? EPath.PATH_NONE : path));
        }
    }

    /** Whom uid follows, in the order followed. */
    public synchronized Set<Long> follows(long uid) {
        return mFollows.computeIfAbsent(uid, id -> new LinkedHashSet<>());
    }

    /** Who follows uid, in the order they followed. */
    public synchronized List<Long> fans(long uid) {
        List<Long> fans = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> entry : mFollows.entrySet()) {
            if (entry.getValue().contains(uid)) {
                fans.add(entry.getKey());
            }
        }
        fans.sort((a, b) -> Long.compare(info(a, uid).ts, info(b, uid).ts));
        return fans;
    }

    /** Whom uid follows and who follow uid back. */
    public synchronized Set<Long> friends(long uid) {
        Set<Long> friends = new LinkedHashSet<>();
        for (long other : follows(uid)) {
            if (follows(other).contains(uid)) {
                friends.add(other);
            }
        }
        return friends;
    }

    private Follow info(long from, long to) {
        Follow follow = mFollowInfo.get(from + ">" + to);
        return follow == null ? new Follow(0, EPath.PATH_NONE) : follow;
    }

    /** The relations of uid's list (users in the order followed), newest first. */
    private synchronized Map<Long, Follow> newestFirst(long uid, Iterable<Long> users) {
        List<Long> list = new ArrayList<>();
        for (long user : users) {
            list.add(user);
        }
        Collections.reverse(list);
        Map<Long, Follow> out = new LinkedHashMap<>();
        for (long user : list) {
            out.put(user, null);
        }
        return out;
    }

    /** Fills out with the page asked for and returns the next page's cursor (total: all). */
    private synchronized Page page(Map<Long, Follow> all, Page asked, List<RelationItem> out, long uid, boolean following) {
        long offset = asked == null || asked.offset == null ? 0 : asked.offset;
        long limit = asked == null || asked.limit == null || asked.limit <= 0 ? 20 : asked.limit;
        List<Long> users = new ArrayList<>(all.keySet());
        for (int i = (int) offset; i < users.size() && i < offset + limit; i++) {
            long user = users.get(i);
            Follow follow = following ? info(uid, user) : info(user, uid);
            out.add(new RelationItem.Builder().uid(user).ts(follow.ts).path(follow.path)
                    .followed(follows(uid).contains(user)).build());
        }
        return new Page.Builder().offset(offset + out.size()).limit(limit).total((long) users.size()).build();
    }
}
