package com.yy.hiyo.amongus.base;

/** Hears whether the Among Us team-up room can be entered. */
public interface ITeamUpRoomSimpleCallback {
    /**
     * true when the room can be entered now.
     */
    void onResult(boolean enterRoom);
}
