package com.yy.hiyo.relation.base.data;

/**
 * A user of a follow or fans list: when the follow was made (ms), whether the signed-in user
 * follows them, and where the follow came from (an EPath value).
 */
public class RelationListItem {
    /**
     * uid, ts and path are 0, and followed is false, when the server left them out.
     */
    public final long uid;
    public final long ts;
    public final boolean followed;
    public final int path;

    public RelationListItem(long uid, long ts, boolean followed, int path) {
        this.uid = uid;
        this.ts = ts;
        this.followed = followed;
        this.path = path;
    }
}
