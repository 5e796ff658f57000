package com.yy.hiyo.channel.base;

/** The channel module's rooms: entering one. */
public interface IRoomService {
    void enterRoom(EnterParam param);
}
