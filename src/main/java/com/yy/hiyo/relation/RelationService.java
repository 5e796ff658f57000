package com.yy.hiyo.relation;

import com.yy.base.logger.MLog;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.hiyo.relation.base.data.RelationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The relation module's relations, plainly: the relation with each user as known on this device
 * (none until a follow). Following a user who follows back makes them friends; no follow request
 * reaches a server here.
 */
public class RelationService implements IRelationService {
    private static final String TAG = "RelationService";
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
}
