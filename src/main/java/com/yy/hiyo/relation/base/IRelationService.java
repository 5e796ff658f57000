package com.yy.hiyo.relation.base;

import com.yy.hiyo.relation.base.data.RelationInfo;

/** The relation module's service: how the signed-in user and other users are related. */
public interface IRelationService {
    /** The relation with uid as known on this device, without asking the server; never null. */
    RelationInfo getRelationLocal(long uid);

    /** Follows the user relation is with (path: net.ihago.room.srv.follow.EPath, where from). */
    void requestFollow(RelationInfo relation, int path);

    /**
     * Sends the follow request for the user relation is with to the server; callback (may be
     * null) hears whether it was made.
     */
    void requestFollow(RelationInfo relation, int path, IBooleanCallback callback);

    /** A page (from offset, at most limit users) of whom the signed-in user follows, newest first. */
    void requestFollowList(int offset, int limit, IRelationListCallback callback);

    /** A page (from offset, at most limit users) of who follows the signed-in user, newest first. */
    void requestFansList(int offset, int limit, IRelationListCallback callback);
}
