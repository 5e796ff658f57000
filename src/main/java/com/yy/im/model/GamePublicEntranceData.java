package com.yy.im.model;

import java.util.List;

/**
 * The game official accounts' sessions that the game-public entrance row stands for.
 */
public class GamePublicEntranceData extends SessionListHolder {

    public GamePublicEntranceData(List<? extends ChatSession> sessions) {
        super(sessions);
    }
}
