/*
 * Stand-in for the app's backend, its online-state part (service "net.ihago.user.srv.online"):
 * which users are online and which channel each is in, as runs and tests set it.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.Header;
import net.ihago.user.srv.online.GetOnlineStatusReq;
import net.ihago.user.srv.online.GetOnlineStatusRes;
import net.ihago.user.srv.online.OnlineStatus;

public final class UserServer {
    public static final String SERVICE = "net.ihago.user.srv.online";

    private final Map<Long, OnlineStatus> mOnline = new HashMap<>();

    UserServer(Backend backend) {
        backend.on(GetOnlineStatusReq.class, (uid, req) -> {
            List<OnlineStatus> statuses = new ArrayList<>();
            synchronized (this) {
                for (Long user : req.uids) {
                    OnlineStatus status = mOnline.get(user);
                    statuses.add(status != null ? status : new OnlineStatus.Builder().uid(user).online(false).build());
                }
            }
            return new GetOnlineStatusRes.Builder()
                    .header(new Header.Builder().sname(SERVICE).code(0L).build()).statuses(statuses).build();
        });
    }

    /** uid is online (in channel cid with plugin, when cid is not null). */
    public synchronized void setOnline(long uid, String cid, String plugin) {
        mOnline.put(uid, new OnlineStatus.Builder().uid(uid).online(true).channel_id(cid).plugin(plugin).build());
    }

    public synchronized void setOffline(long uid) {
        mOnline.remove(uid);
    }
}
