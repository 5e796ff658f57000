/*
 * Keeps a per-uid cache of the signed-in user's relations. The constructor and notify start load,
 * which pages through requestFollowList; every list answer, of follows or fans, passes through
 * ListCallback.answer, which marks each followed item FRIEND via update, and requestFollow marks
 * its target FRIEND once the server accepts. update is the only path that sends
 * N_RELATION_INFO_CHANGED, and only on a real change; getRelationLocal adds NONE entries silently.
 * Server answers and failures reach callers' callbacks on the main thread.
 */
package com.yy.hiyo.relation;

import androidx.annotation.Nullable;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.INotify;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.hiyo.relation.base.IBooleanCallback;
import com.yy.hiyo.relation.base.IRelationListCallback;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.RelationListItem;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.data.RelationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.ihago.room.srv.follow.EPath;
import net.ihago.room.srv.follow.FollowReq;
import net.ihago.room.srv.follow.FollowRes;
import net.ihago.room.srv.follow.GetFansListReq;
import net.ihago.room.srv.follow.GetFansListRes;
import net.ihago.room.srv.follow.GetFollowListReq;
import net.ihago.room.srv.follow.GetFollowListRes;
import net.ihago.room.srv.follow.RelationItem;

import common.Page;

/**
 * The relation module's relations, plainly: whom the signed-in user follows, loaded from the
 * server's follow service (net.ihago.room.srv.follow) once the user is signed in and connected,
 * and kept up to date by each follow made here, which is sent to the server. Each relation that
 * becomes known or changes is told as N_RELATION_INFO_CHANGED.
 */
public class RelationService implements IRelationService, INotify {
    private static final String TAG = "RelationService";
    private static final String FOLLOW_SERVICE = "net.ihago.room.srv.follow";
    private static final int LOAD_PAGE = 100;
    /**
     * Entries are replaced by new RelationInfo objects in update, so one already handed out keeps
     * the relation it had.
     */
    private final Map<Long, RelationInfo> mRelations = new ConcurrentHashMap<>();
    /** The user whose relations are loaded (or loading). */
    private long mLoadedUid;

    public RelationService() {
        NotificationCenter.getGlobalInstance().register(NotificationDef.WSCLIENT_CONNECT_SUCCESS, this);
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_ACCOUNT_CHANGED, this);
        // The connect notice may have gone out before this service existed, so an open connection
        // loads now.
        if (ProtoManager.getInstance().isWSConnected()) {
            load();
        }
    }

    @Override
    public void notify(Notification notification) {
        // A new account drops the old cache and loaded uid first, so the load below starts over
        // for it.
        if (notification.id == NotificationDef.N_LOGIN_ACCOUNT_CHANGED) {
            mRelations.clear();
            mLoadedUid = 0;
        }
        // A reconnect for the same user finds uid equal to mLoadedUid and loads nothing.
        if (ProtoManager.getInstance().isWSConnected()) {
            load();
        }
    }

    /** Loads whom the signed-in user follows, every page, once per user. */
    private void load() {
        long uid = AccountUtil.getUid();
        if (uid <= 0 || uid == mLoadedUid) {
            return;
        }
        // Set before the first request, so a second notice while pages are still coming starts no
        // second load; only an error or an account change clears it.
        mLoadedUid = uid;
        loadFrom(uid, 0);
    }

    private void loadFrom(final long uid, int offset) {
        requestFollowList(offset, LOAD_PAGE, new IRelationListCallback() {
            @Override
            public void onSuccess(List<RelationListItem> items, int next, int total) {
                MLog.info(TAG, "loaded %d follows of %d for %d", items.size(), total, uid);
                // Pages on from the next offset the answer gives until the user changes, a page
                // comes back empty or next reaches total: next 100 of total 250 asks again from
                // 100, and an answer without paging has next and total both equal to its item
                // count, which stops.
                if (uid == AccountUtil.getUid() && !items.isEmpty() && next < total) {
                    loadFrom(uid, next);
                }
            }

            @Override
            public void onError(int code, String reason) {
                MLog.warn(TAG, "loading the follows of %d failed: %d %s", uid, code, reason);
                // Clearing it lets the next connect notice retry; it stays when another user's
                // load has taken over.
                if (uid == mLoadedUid) {
                    mLoadedUid = 0;
                }
            }
        });
    }

    /** Keeps the relation with uid and tells it when it changed. */
    private void update(long uid, Relation relation) {
        RelationInfo old = mRelations.get(uid);
        if (old != null && old.getRelation() == relation) {
            return;
        }
        RelationInfo info = new RelationInfo(uid, relation);
        mRelations.put(uid, info);
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_RELATION_INFO_CHANGED, info));
    }

    @Override
    public RelationInfo getRelationLocal(long uid) {
        // An unknown uid gets a stored NONE entry, so later calls return the same object until
        // update replaces it; storing it tells no one.
        return mRelations.computeIfAbsent(uid, id -> new RelationInfo(id, Relation.NONE));
    }

    @Override
    public void requestFollow(RelationInfo relation, int path) {
        requestFollow(relation, path, null);
    }

    @Override
    public void requestFollow(RelationInfo relation, int path, final IBooleanCallback callback) {
        // A missing relation or a uid of 0 or below fails at once, on the caller's thread, with no
        // request.
        Long target = relation == null || relation.getUid() <= 0 ? null : relation.getUid();
        if (target == null) {
            MLog.warn(TAG, "requestFollow: unknown relation %s", relation);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        final long uid = target;
        // Taken now so an answer arriving after an account switch doesn't mark the relation for
        // the new user.
        final long owner = AccountUtil.getUid();
        FollowReq req = new FollowReq.Builder()
                .header(ProtoManager.getInstance().getHeader(FOLLOW_SERVICE))
                .uid(uid)
                .path(EPath.fromValue(path))
                .build();
        ProtoManager.getInstance().send(req, new IProtoCallback<FollowRes>() {
            @Override
            public void onResponse(@Nullable FollowRes res) {
                // Success is any reply whose header is missing or carries no code or code 0.
                boolean ok = res != null && (res.header == null || res.header.code == null || res.header.code == 0);
                MLog.info(TAG, "follow %d from path %d: %b", uid, path, ok);
                if (ok && owner == AccountUtil.getUid()) {
                    update(uid, Relation.FRIEND);
                }
                if (callback != null) {
                    callback.onResult(ok);
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                MLog.warn(TAG, "follow %d failed: %d %s", uid, code, reason);
                fail();
                // Never retried: one failure ends the request with false.
                return false;
            }

            @Override
            public boolean retryWhenTimeout(boolean canRetry) {
                fail();
                return false;
            }

            // Retry hooks run on ProtoManager's calling thread, so the failure is posted to land
            // on the main thread like onResponse.
            private void fail() {
                if (callback != null) {
                    YYTaskExecutor.postToMainThread(() -> callback.onResult(false));
                }
            }
        });
    }

    @Override
    public void requestFollowList(int offset, int limit, IRelationListCallback callback) {
        GetFollowListReq req = new GetFollowListReq.Builder()
                .header(ProtoManager.getInstance().getHeader(FOLLOW_SERVICE))
                .page(new Page.Builder().offset((long) offset).limit((long) limit).build())
                .build();
        ProtoManager.getInstance().send(req, new ListCallback<GetFollowListRes>(callback) {
            @Override
            public void onResponse(@Nullable GetFollowListRes res) {
                // A null reply answers as an empty page with next and total 0.
                answer(res == null ? null : res.items, res == null ? null : res.page);
            }
        });
    }

    @Override
    public void requestFansList(int offset, int limit, IRelationListCallback callback) {
        GetFansListReq req = new GetFansListReq.Builder()
                .header(ProtoManager.getInstance().getHeader(FOLLOW_SERVICE))
                .page(new Page.Builder().offset((long) offset).limit((long) limit).build())
                .build();
        ProtoManager.getInstance().send(req, new ListCallback<GetFansListRes>(callback) {
            @Override
            public void onResponse(@Nullable GetFansListRes res) {
                answer(res == null ? null : res.items, res == null ? null : res.page);
            }
        });
    }

    /** Answers a list page, keeping the follows it shows as this device's relations. */
    private abstract class ListCallback<T extends com.squareup.wire.AndroidMessage> extends IProtoCallback<T> {
        private final IRelationListCallback callback;
        /**
         * Taken when the request is made, to tell whether the same user is still signed in when
         * the answer arrives.
         */
        private final long owner = AccountUtil.getUid();

        ListCallback(IRelationListCallback callback) {
            this.callback = callback;
        }

        void answer(@Nullable List<RelationItem> items, @Nullable Page page) {
            List<RelationListItem> out = new ArrayList<>();
            if (items != null) {
                for (RelationItem item : items) {
                    // An item without uid counts as uid 0 and a missing flag as not followed;
                    // unfollowed items never lower a kept relation.
                    long uid = item.uid == null ? 0 : item.uid;
                    boolean followed = Boolean.TRUE.equals(item.followed);
                    if (followed && owner == AccountUtil.getUid()) {
                        update(uid, Relation.FRIEND);
                    }
                    out.add(new RelationListItem(uid, item.ts == null ? 0 : item.ts, followed,
                            item.path == null ? 0 : item.path.getValue()));
                }
            }
            // Missing paging falls back to the item count, so next equals total and loadFrom
            // stops.
            long next = page == null || page.offset == null ? out.size() : page.offset;
            long total = page == null || page.total == null ? next : page.total;
            if (callback != null) {
                callback.onSuccess(out, (int) next, (int) total);
            }
        }

        @Override
        public boolean retryWhenError(boolean canRetry, String reason, int code) {
            MLog.warn(TAG, "relation list failed: %d %s", code, reason);
            if (callback != null) {
                // Posted so errors reach the caller on the main thread, as onSuccess does through
                // onResponse.
                YYTaskExecutor.postToMainThread(() -> callback.onError(code, reason));
            }
            return false;
        }

        @Override
        public boolean retryWhenTimeout(boolean canRetry) {
            // Retries while allowed: tries 1 and 2 return true, the third reports timeout -1 and
            // returns false, ending the call.
            if (!canRetry && callback != null) {
                YYTaskExecutor.postToMainThread(() -> callback.onError(-1, "timeout"));
            }
            return canRetry;
        }
    }
}
