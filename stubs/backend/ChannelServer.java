/*
 * Stand-in for the app's backend, its channel part (service "net.ihago.channel.srv.mgr"): the
 * channels (group rooms) there are, who joined which with what role, which channel (voice
 * room) each user is in now, and the channels' notices. It also answers the room service's
 * recommendation for the chats tab (net.ihago.room.api.rrec): one channel, or the group discovery.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.Header;
import net.ihago.channel.srv.mgr.GetChannelNoticesReq;
import net.ihago.channel.srv.mgr.GetChannelNoticesRes;
import net.ihago.channel.srv.mgr.GetMyJoinedChannelsReq;
import net.ihago.channel.srv.mgr.GetMyJoinedChannelsRes;
import net.ihago.channel.srv.mgr.GetUsersCurChannelReq;
import net.ihago.channel.srv.mgr.GetUsersCurChannelRes;
import net.ihago.channel.srv.mgr.JoinedChannel;
import net.ihago.channel.srv.mgr.UserCurChannel;
import net.ihago.room.api.rrec.ImRecomReq;
import net.ihago.room.api.rrec.ImRecomRes;
import net.ihago.room.api.rrec.RoomTabItem;

public final class ChannelServer {
    public static final String SERVICE = "net.ihago.channel.srv.mgr";
    public static final int ROLE_OWNER = 15;
    public static final int ROLE_ADMIN = 10;
    public static final int ROLE_MEMBER = 5;

    private final Map<String, JoinedChannel> mChannels = new LinkedHashMap<>();
    private final Map<Long, Map<String, Integer>> mRoles = new HashMap<>();
    private final Map<Long, String> mInChannel = new HashMap<>();
    /** Each notice: its channel, text and time (ms). */
    private final List<Object[]> mNotices = new ArrayList<>();
    /** The chats tab's recommendation; empty (nothing shows) until one is set. */
    private ImRecomRes mRecommend = new ImRecomRes.Builder().is_group_discover(false).build();

    ChannelServer(Backend backend) {
        backend.on(GetMyJoinedChannelsReq.class, (uid, req) -> {
            List<JoinedChannel> joined = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<String, Integer> role : roles(uid).entrySet()) {
                    JoinedChannel channel = mChannels.get(role.getKey());
                    if (channel != null) {
                        joined.add(channel.newBuilder().role(role.getValue()).build());
                    }
                }
            }
            return new GetMyJoinedChannelsRes.Builder()
                    .header(new Header.Builder().sname(SERVICE).code(0L).build()).channels(joined).build();
        });
        backend.on(GetChannelNoticesReq.class, (uid, req) -> {
            GetChannelNoticesRes.Builder res = new GetChannelNoticesRes.Builder()
                    .header(new Header.Builder().sname(SERVICE).code(0L).build()).count(0);
            synchronized (this) {
                int count = 0;
                for (Object[] notice : mNotices) {
                    if (roles(uid).containsKey((String) notice[0])) {
                        count++;
                        if (res.time == null || (Long) notice[2] >= res.time) {
                            res.content((String) notice[1]).time((Long) notice[2]);
                        }
                    }
                }
                res.count(count);
            }
            return res.build();
        });
        backend.on(ImRecomReq.class, (uid, req) -> {
            synchronized (this) {
                return mRecommend;
            }
        });
        backend.on(GetUsersCurChannelReq.class, (uid, req) -> {
            List<UserCurChannel> users = new ArrayList<>();
            synchronized (this) {
                for (Long user : req.uids) {
                    String cid = mInChannel.get(user);
                    if (cid != null) {
                        users.add(new UserCurChannel.Builder().uid(user).cid(cid).build());
                    }
                }
            }
            return new GetUsersCurChannelRes.Builder()
                    .header(new Header.Builder().sname(SERVICE).code(0L).build()).users(users).build();
        });
    }

    /** A notice in channel cid with text, at time (ms). */
    public synchronized void addNotice(String cid, String text, long time) {
        mNotices.add(new Object[]{cid, text, time});
    }

    /** A plain group chat channel cid named name, owned by owner (who joins it as its owner). */
    public synchronized void addChannel(String cid, String name, long owner) {
        mChannels.put(cid, new JoinedChannel.Builder().cid(cid).name(name).owner(owner)
                .plugin_id("base").mode(0).source("").trans_client(false).build());
        join(owner, cid, ROLE_OWNER);
    }

    /** Recommends channel cid, played with pluginType (a biz.PluginType value) and gameId, with token. */
    public synchronized void recommend(String cid, int pluginType, String gameId, String token) {
        RoomTabItem item = new RoomTabItem.Builder().id(cid).name(mChannels.get(cid).name).text("")
                .plugin_type(pluginType).gameid(gameId).build();
        mRecommend = new ImRecomRes.Builder().channels(List.of(item)).token(token).is_group_discover(false).build();
    }

    /** Recommends the group discovery instead of a channel. */
    public synchronized void recommendDiscovery() {
        mRecommend = new ImRecomRes.Builder().is_group_discover(true).build();
    }

    /** uid joins channel cid with role (15 owner, 10 admin, else member). */
    public synchronized void join(long uid, String cid, int role) {
        roles(uid).put(cid, role);
    }

    private Map<String, Integer> roles(long uid) {
        return mRoles.computeIfAbsent(uid, id -> new LinkedHashMap<>());
    }

    /** uid is now in channel cid (null: in none). */
    public synchronized void enter(long uid, String cid) {
        if (cid == null) {
            mInChannel.remove(uid);
        } else {
            mInChannel.put(uid, cid);
        }
    }
}
