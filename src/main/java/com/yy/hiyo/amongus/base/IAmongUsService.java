package com.yy.hiyo.amongus.base;

/** The Among Us game's team-up rooms. */
public interface IAmongUsService {
    /** Whether the team-up room roomId can be entered now. */
    void getSimpleTeamUpRoomStatus(String roomId, ITeamUpRoomSimpleCallback callback);
}
