package com.yy.hiyo.channel.base;

/** The channel module's rooms, as the IM module uses them. */
public interface IRoomService {
    /** Enters the room param names. */
    void enterRoom(EnterParam param);
}
