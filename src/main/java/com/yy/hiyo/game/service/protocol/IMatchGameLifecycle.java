package com.yy.hiyo.game.service.protocol;

import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.bean.GameMatchContext;

import javax.annotation.Nonnull;

/**
 * Hears of game matches: before one starts, when it starts and how it finished (result 0: a user
 * was matched).
 */
public interface IMatchGameLifecycle {
    void prepareGameMatch(GameInfo info, @Nonnull GameMatchContext context);

    void onGameMatchStart(GameInfo info, @Nonnull GameMatchContext context);

    /**
     * Any result other than 0 means no user was matched; context is annotated as never null.
     */
    void onMatchFinish(GameInfo game, @Nonnull GameMatchContext context, int result);
}
