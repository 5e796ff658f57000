/*
 * Stand-in for the app's backend, its access-records part (service
 * "net.ihago.base.api.accessrecords"): who visited whose home page and when (seconds). A visit is
 * pushed to the visited user as an AccessNotify; the records request answers the visits after the
 * caller's start time, oldest first, one page at a time, with the start time to ask from next.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.Page;
import net.ihago.base.api.accessrecords.AccessInfo;
import net.ihago.base.api.accessrecords.AccessNotify;
import net.ihago.base.api.accessrecords.EAccessNotifyUri;
import net.ihago.base.api.accessrecords.EAccessPage;
import net.ihago.base.api.accessrecords.GetUserHomePageAccessRecordsReq;
import net.ihago.base.api.accessrecords.GetUserHomePageAccessRecordsRsp;
import net.ihago.base.api.accessrecords.UserInfo;

public final class AccessRecordsServer {
    static final String SERVICE = "net.ihago.base.api.accessrecords";
    private static final long PAGE_LIMIT = 50;

    private final Backend mBackend;
    private final Map<Long, List<AccessInfo>> mVisits = new HashMap<>();

    AccessRecordsServer(Backend backend) {
        mBackend = backend;
        backend.on(GetUserHomePageAccessRecordsReq.class, (uid, req) -> {
            long start = req.start_time == null ? 0 : req.start_time;
            long limit = req.page == null || req.page.limit == null || req.page.limit <= 0 ? PAGE_LIMIT : req.page.limit;
            List<AccessInfo> newer = new ArrayList<>();
            synchronized (this) {
                for (AccessInfo visit : visits(uid)) {
                    if (visit.access_time > start) {
                        newer.add(visit);
                    }
                }
            }
            newer.sort((a, b) -> Long.compare(a.access_time, b.access_time));
            List<AccessInfo> items = new ArrayList<>(newer.subList(0, (int) Math.min(limit, newer.size())));
            long next = items.isEmpty() ? start : items.get(items.size() - 1).access_time;
            Page page = (req.page == null ? new Page.Builder() : req.page.newBuilder())
                    .limit(limit).total((long) newer.size()).build();
            return new GetUserHomePageAccessRecordsRsp.Builder().page(page).start_time(next).items(items).build();
        });
    }

    /**
     * visitor visits host's home page at time (seconds); host is told if online. The profile
     * fields left unset are answered empty (0, ""), as the server answers them.
     */
    public void visit(long host, UserInfo visitor, long time) {
        visitor = new UserInfo.Builder().uid(visitor.uid == null ? 0L : visitor.uid)
                .nick(orEmpty(visitor.nick)).avatar(orEmpty(visitor.avatar)).birthday(orEmpty(visitor.birthday))
                .sex(visitor.sex == null ? 0 : visitor.sex).hometown(orEmpty(visitor.hometown)).build();
        synchronized (this) {
            visits(host).add(new AccessInfo.Builder().user(visitor).page(EAccessPage.kAccessPageUserHome)
                    .access_time(time).build());
        }
        mBackend.push(host, SERVICE, new AccessNotify.Builder().uri(EAccessNotifyUri.kUriAccessUserHomePage).build());
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private List<AccessInfo> visits(long host) {
        List<AccessInfo> visits = mVisits.get(host);
        if (visits == null) {
            visits = new ArrayList<>();
            mVisits.put(host, visits);
        }
        return visits;
    }
}
