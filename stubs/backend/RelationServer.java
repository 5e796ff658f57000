/*
 * Stand-in for the app's backend, its relation part: the follow service
 * "net.ihago.room.srv.follow", keeping whom each user follows.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import common.Header;
import net.ihago.room.srv.follow.FollowReq;
import net.ihago.room.srv.follow.FollowRes;

public final class RelationServer {
    public static final String SERVICE = "net.ihago.room.srv.follow";

    private final Map<Long, Set<Long>> mFollows = new HashMap<>();

    RelationServer(Backend backend) {
        backend.on(FollowReq.class, (uid, req) -> {
            if (req.uid == null || req.uid <= 0 || req.uid == uid) {
                throw new Backend.Error(400, "bad follow " + req.uid);
            }
            synchronized (this) {
                follows(uid).add(req.uid);
            }
            return new FollowRes.Builder().header(new Header.Builder().sname(SERVICE).code(0L).build()).build();
        });
    }

    /** Whom uid follows, in the order followed. */
    public synchronized Set<Long> follows(long uid) {
        return mFollows.computeIfAbsent(uid, id -> new LinkedHashSet<>());
    }
}
