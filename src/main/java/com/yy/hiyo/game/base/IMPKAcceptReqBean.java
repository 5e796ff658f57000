/*
 * Immutable request that accepts or declines a PK invite, made only through its chained Builder
 * and then checked with checkBean before it is sent. build copies each builder field into the
 * public final fields, so changing the builder afterwards does not alter a request already built.
 */
package com.yy.hiyo.game.base;

/** Accepting (or not) a PK invite, with the accepting user's profile and game version. */
public class IMPKAcceptReqBean extends BaseGameReqBean {
    public final String pk_id;
    public final boolean accept;
    public final boolean isGoldGame;
    public final int my_sex;
    public final String my_nick;
    public final String my_pic_url;
    public final String gameVersion;

    /**
     * Private, so a request is made only through newBuilder; any builder field left unset keeps
     * its Java default (null, false or 0).
     */
    private IMPKAcceptReqBean(Builder b) {
        pk_id = b.pk_id;
        accept = b.accept;
        isGoldGame = b.isGoldGame;
        my_sex = b.my_sex;
        my_nick = b.my_nick;
        my_pic_url = b.my_pic_url;
        gameVersion = b.gameVersion;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** A request can be sent only with its invite's pk id. */
    public static boolean checkBean(IMPKAcceptReqBean bean) {
        // A null bean, a null pk_id or an empty one gives false, e.g. pk_id "" fails; accept, the
        // nick and the other fields play no part in the check.
        return bean != null && bean.pk_id != null && !bean.pk_id.isEmpty();
    }

    public static class Builder {
        private String pk_id;
        private boolean accept;
        private boolean isGoldGame;
        private int my_sex;
        private String my_nick;
        private String my_pic_url;
        private String gameVersion;

        public Builder pk_id(String v) { pk_id = v; return this; }
        public Builder accept(boolean v) { accept = v; return this; }
        public Builder isGoldGame(boolean v) { isGoldGame = v; return this; }
        public Builder my_sex(int v) { my_sex = v; return this; }
        public Builder my_nick(String v) { my_nick = v; return this; }
        public Builder my_pic_url(String v) { my_pic_url = v; return this; }
        public Builder gameVersion(String v) { gameVersion = v; return this; }

        public IMPKAcceptReqBean build() {
            return new IMPKAcceptReqBean(this);
        }
    }
}
