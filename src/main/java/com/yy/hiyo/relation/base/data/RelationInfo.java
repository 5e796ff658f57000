package com.yy.hiyo.relation.base.data;

/** The relation with one user. */
public class RelationInfo {
    private final long uid;
    private final Relation relation;

    public RelationInfo(long uid, Relation relation) {
        this.uid = uid;
        // A null relation is stored as NONE, so getRelation never returns null.
        this.relation = relation == null ? Relation.NONE : relation;
    }

    public long getUid() {
        return uid;
    }

    public Relation getRelation() {
        return relation;
    }

    @Override
    public String toString() {
        return "RelationInfo{uid=" + uid + ", relation=" + relation + "}";
    }

    /** True when the signed-in user follows the user. */
    public boolean isFollow() {
        // Same test as isFriend, since FRIEND is the only value other than NONE.
        return relation == Relation.FRIEND;
    }

    /** True when the user and the signed-in user are friends. */
    public boolean isFriend() {
        return relation == Relation.FRIEND;
    }
}
