package com.yy.hiyo.game.service.bean;

/** Where a game is started from and how, as the game contexts carry it. */
public class GameContextDef {
    /** The page a game is joined from. */
    public enum JoinFrom {
        FROM_IM,
        FROM_NOTIFY,
        FROM_DEEP_LINK
    }

    /** How a game came about, as reported with it ("game_from"). */
    public enum GameFrom {
        GAME_ACCEPT_GAME("accept_game"),
        /** Joined from an invite made inside a game. */
        GAME_INNER_INVITE("inner_invite"),
        /** The inviter joins the game the invitee accepted. */
        GAME_INVITE_JOIN("invite_join"),
        GAME_BE_INVITE_JOIN("be_invite_join");

        /**
         * The text reported as game_from. It is fixed per constant, so renaming a constant leaves
         * reports unchanged, while editing this string changes them.
         */
        private final String id;

        GameFrom(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
