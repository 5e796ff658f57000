/*
 * Play context for an independent game, made only through its Builder, whose constructor requires
 * the join source. build hands the builder to the private constructor, which copies joinFrom and
 * payload and passes the room id on to the parent through setRoomId.
 */
package com.yy.hiyo.game.base.singlegame.indie;

import com.yy.hiyo.game.service.bean.GameContextDef;
import com.yy.hiyo.game.service.bean.GamePlayContext;

/** An independent game joined in its room with its payload. */
public class IndieGamePlayContext extends GamePlayContext {
    public final GameContextDef.JoinFrom joinFrom;
    public final String payload;

    private IndieGamePlayContext(Builder b) {
        // The parent gets null for the game info; GameCenterService.joinGame fills it in when
        // getGameInfo returns null.
        super(null);
        joinFrom = b.joinFrom;
        payload = b.payload;
        setRoomId(b.roomId);
    }

    public static class Builder {
        private final GameContextDef.JoinFrom joinFrom;
        private String roomId;
        private String payload;

        public Builder(GameContextDef.JoinFrom joinFrom) {
            this.joinFrom = joinFrom;
        }

        public Builder roomId(String v) { roomId = v; return this; }
        public Builder payload(String v) { payload = v; return this; }

        public IndieGamePlayContext build() {
            return new IndieGamePlayContext(this);
        }
    }
}
