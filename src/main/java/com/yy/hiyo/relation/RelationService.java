package com.yy.hiyo.relation;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.proto.ProtoManager;
import com.yy.hiyo.proto.callback.IProtoCallback;
import com.yy.hiyo.relation.base.IBooleanCallback;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.data.RelationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.ihago.room.srv.follow.EPath;
import net.ihago.room.srv.follow.FollowReq;
import net.ihago.room.srv.follow.FollowRes;

/**
 * The relation module's relations, plainly: the relation with each user as known on this device
 * (none until a follow). Following a user who follows back makes them friends; only a follow with
 * a callback is sent to the server (net.ihago.room.srv.follow), the others are kept here.
 */
public class RelationService implements IRelationService {
    private static final String TAG = "RelationService";
    private static final String FOLLOW_SERVICE = "net.ihago.room.srv.follow";
    private final Map<Long, RelationInfo> mRelations = new ConcurrentHashMap<>();

    @Override
    public RelationInfo getRelationLocal(long uid) {
        return mRelations.computeIfAbsent(uid, id -> new RelationInfo(id, Relation.NONE));
    }

    @Override
    public void requestFollow(RelationInfo relation, int path) {
        for (Map.Entry<Long, RelationInfo> entry : mRelations.entrySet()) {
            if (entry.getValue() == relation) {
                MLog.info(TAG, "follow %d from path %d", entry.getKey(), path);
                entry.setValue(new RelationInfo(entry.getKey(), Relation.FRIEND));
                return;
            }
        }
        MLog.warn(TAG, "requestFollow: unknown relation %s", relation);
    }

    @Override
    public void requestFollow(RelationInfo relation, int path, final IBooleanCallback callback) {
        Long target = null;
        for (Map.Entry<Long, RelationInfo> entry : mRelations.entrySet()) {
            if (entry.getValue() == relation) {
                target = entry.getKey();
            }
        }
        if (target == null) {
            MLog.warn(TAG, "requestFollow: unknown relation %s", relation);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        final long uid = target;
        FollowReq req = new FollowReq.Builder()
                .header(ProtoManager.getInstance().getHeader(FOLLOW_SERVICE))
                .uid(uid)
                .path(EPath.fromValue(path))
                .build();
        ProtoManager.getInstance().send(req, new IProtoCallback<FollowRes>() {
            @Override
            public void onResponse(@Nullable FollowRes res) {
                boolean ok = res != null && (res.header == null || res.header.code == null || res.header.code == 0);
                MLog.info(TAG, "follow %d from path %d: %b", uid, path, ok);
                if (ok) {
                    mRelations.put(uid, new RelationInfo(uid, Relation.FRIEND));
                }
                if (callback != null) {
                    callback.onResult(ok);
                }
            }

            @Override
            public boolean retryWhenError(boolean canRetry, String reason, int code) {
                MLog.warn(TAG, "follow %d failed: %d %s", uid, code, reason);
                fail();
                return false;
            }

            @Override
            public boolean retryWhenTimeout(boolean canRetry) {
                fail();
                return false;
            }

            private void fail() {
                if (callback != null) {
                    YYTaskExecutor.postToMainThread(() -> callback.onResult(false));
                }
            }
        });
    }
}
