/*
 * Stand-in for the app's friend-finding server (not the real server): the users known by nick,
 * phone and Facebook id, who is online, the friend sources each user uploaded (contacts, Facebook),
 * each user's find-friends guide, and from these: the play-with-friends list and the suggested
 * friends (ikxd_apigateway_d, ApiGateway), the nick search, the upload checks, the Facebook
 * account lookup and the users' profiles (HTTP). Tests fill the state with addUser, setOnline and guideType.
 */
package backend;

import com.squareup.wire.AndroidMessage;
import com.yy.appbase.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.Header;
import ikxd.apigateway.ApiGateway;
import ikxd.apigateway.GetFindFriendsRes;
import ikxd.apigateway.GetSuggestFriendsRes;
import ikxd.apigateway.Uri;
import ikxd.apigateway.UserInfo;

public final class FriendFinderServer {
    public static final String SERVICE = "ikxd_apigateway_d";
    /** Friend types: 0 Facebook, 1 contacts, 2 nearby, 3 already a friend. */
    public static final int TYPE_FACEBOOK = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_NEARBY = 2;
    public static final int TYPE_FRIEND = 3;

    private final Backend backend;
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Set<Long> mOnline = new HashSet<>();
    private final Map<Long, Map<String, Set<String>>> mUploads = new HashMap<>();
    private final Map<Long, Integer> mGuideTypes = new HashMap<>();

    public static final class User {
        public final long uid;
        public final String nick;
        public String phone;
        public String facebookId;
        public int sex;

        User(long uid, String nick) {
            this.uid = uid;
            this.nick = nick;
        }
    }

    FriendFinderServer(Backend backend) {
        this.backend = backend;
        backend.on(ApiGateway.class, this::gateway);
        backend.onHttp("/friend/checkUpload", (uid, p) -> {
            Map<String, Object> res = new HashMap<>();
            res.put("need", !uploads(uid).containsKey(p.get("source")));
            return res;
        });
        backend.onHttp("/friend/upload", (uid, p) -> {
            String ids = p.get("ids");
            Set<String> set = new HashSet<>();
            if (ids != null && !ids.isEmpty()) {
                for (String id : ids.split(",")) {
                    set.add(id);
                }
            }
            uploads(uid).put(p.get("source"), set);
            return new HashMap<>();
        });
        backend.onHttp("/user/findFriendGuideType", (uid, p) -> {
            Map<String, Object> res = new HashMap<>();
            res.put("type", mGuideTypes.getOrDefault(uid, 0));
            return res;
        });
        backend.onHttp("/user/facebookBound", (uid, p) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : p.getOrDefault("ids", "").split(",")) {
                Map<String, Object> bound = new HashMap<>();
                bound.put("fb_id", id);
                User user = byFacebook(id);
                bound.put("uid", user == null ? 0 : user.uid);
                list.add(bound);
            }
            Map<String, Object> res = new HashMap<>();
            res.put("users", list);
            return res;
        });
        backend.onHttp("/user/profiles", (uid, p) -> {
            List<Map<String, Object>> users = new ArrayList<>();
            synchronized (this) {
                for (String id : p.getOrDefault("uids", "").split(",")) {
                    User user = id.isEmpty() ? null : mUsers.get(Long.parseLong(id));
                    if (user != null) {
                        users.add(profile(user, "nick"));
                    }
                }
            }
            Map<String, Object> res = new HashMap<>();
            res.put("users", users);
            return res;
        });
        backend.onHttp("/friend/search", (uid, p) -> {
            String key = p.get("key") == null ? "" : p.get("key");
            if (key.trim().isEmpty()) {
                throw new Backend.Error(400, "empty keyword");
            }
            int from = Integer.parseInt(p.getOrDefault("from", "0"));
            int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
            List<Map<String, Object>> found = new ArrayList<>();
            int index = 0;
            synchronized (this) {
                for (User user : mUsers.values()) {
                    if (user.uid == uid || user.nick == null || !user.nick.toLowerCase().contains(key.toLowerCase())) {
                        continue;
                    }
                    if (index++ < from) {
                        continue;
                    }
                    if (found.size() >= limit) {
                        break;
                    }
                    found.add(profile(user, "name"));
                }
            }
            Map<String, Object> res = new HashMap<>();
            res.put("user_info", found);
            return res;
        });
    }

    /** A user's uid, nick (under nickKey) and sex, as the HTTP answers give them. */
    private static Map<String, Object> profile(User user, String nickKey) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", user.uid);
        profile.put(nickKey, user.nick);
        profile.put("sex", user.sex);
        return profile;
    }

    /** A user the server knows. */
    public synchronized User addUser(long uid, String nick) {
        User user = new User(uid, nick);
        mUsers.put(uid, user);
        return user;
    }

    public synchronized void setOnline(long uid, boolean online) {
        if (online) {
            mOnline.add(uid);
        } else {
            mOnline.remove(uid);
        }
    }

    /** The guide the find-friends page shows uid (1 after a PK game, 2 after a single game). */
    public synchronized void guideType(long uid, int type) {
        mGuideTypes.put(uid, type);
    }

    /** The friend sources uid uploaded, by source ("contacts", "fb"), with the ids uploaded. */
    public synchronized Map<String, Set<String>> uploads(long uid) {
        return mUploads.computeIfAbsent(uid, id -> new HashMap<>());
    }

    private synchronized User byFacebook(String id) {
        for (User user : mUsers.values()) {
            if (id.equals(user.facebookId)) {
                return user;
            }
        }
        return null;
    }

    private boolean isFriend(long uid, long other) {
        return backend.relation.follows(uid).contains(other) && backend.relation.follows(other).contains(uid);
    }

    private UserInfo info(long uid, User user, int type) {
        return new UserInfo.Builder().uid(user.uid).nick(user.nick).sex((long) user.sex).type(type).dist(0f)
                .online_status(mOnline.contains(user.uid) ? 1 : 0).bHagoFriend(isFriend(uid, user.uid)).build();
    }

    private synchronized AndroidMessage gateway(long uid, ApiGateway req) {
        Header header = new Header.Builder().sname(SERVICE).code(0L).build();
        if (req.uri == Uri.kUriGetFindFriendsReq) {
            long limit = req.get_find_friends_req == null || req.get_find_friends_req.limit == null ? 60 : req.get_find_friends_req.limit;
            Map<String, Set<String>> uploads = uploads(uid);
            List<UserInfo> users = new ArrayList<>();
            for (User user : mUsers.values()) {
                if (users.size() >= limit || user.uid == uid) {
                    continue;
                }
                if (isFriend(uid, user.uid)) {
                    users.add(info(uid, user, TYPE_FRIEND));
                } else if (user.phone != null && uploads.getOrDefault("contacts", new HashSet<>()).contains(user.phone)) {
                    users.add(info(uid, user, TYPE_CONTACT));
                } else if (user.facebookId != null && uploads.getOrDefault("fb", new HashSet<>()).contains(user.facebookId)) {
                    users.add(info(uid, user, TYPE_FACEBOOK));
                }
            }
            return new ApiGateway.Builder().header(header).uri(Uri.kUriGetFindFriendsRes)
                    .get_find_friends_res(new GetFindFriendsRes.Builder().users(users).build()).build();
        }
        if (req.uri == Uri.kUriGetSuggestFriendsReq) {
            long limit = req.get_suggest_friends_req == null || req.get_suggest_friends_req.limit == null ? 30 : req.get_suggest_friends_req.limit;
            List<UserInfo> users = new ArrayList<>();
            for (User user : mUsers.values()) {
                if (users.size() < limit && user.uid != uid && !backend.relation.follows(uid).contains(user.uid)) {
                    boolean contact = user.phone != null && uploads(uid).getOrDefault("contacts", new HashSet<>()).contains(user.phone);
                    users.add(info(uid, user, contact ? TYPE_CONTACT : TYPE_NEARBY));
                }
            }
            return new ApiGateway.Builder().header(header).uri(Uri.kUriGetSuggestFriendsRes)
                    .get_suggest_friends_res(new GetSuggestFriendsRes.Builder().users(users).build()).build();
        }
        return new ApiGateway.Builder().header(new Header.Builder().sname(SERVICE).code(400L).build()).build();
    }

}
