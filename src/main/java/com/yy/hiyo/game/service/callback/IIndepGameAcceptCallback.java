package com.yy.hiyo.game.service.callback;

/** Hears the answer to joining an independent game's room. */
public interface IIndepGameAcceptCallback {
    /**
     * Success carries only the room id; failure carries only a code and reason.
     */
    void onIndepGameAcceptSuccess(String roomId);

    void onIndepGameAcceptFail(long resCode, String resReason);
}
