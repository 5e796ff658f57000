package com.yy.hiyo.game.base.bean;

import com.yy.appbase.callback.ICommonCallback;

/**
 * A request to check whether the signed-in user has the coins a gold game asks for (sent with
 * BaseMsgDef.MSG_CHECK_SELF_COIN_ENOUGH): whoever handles it sets status (1: enough) and answers
 * the callback with this object.
 */
public class CheckGoinConifg {
    public final ICommonCallback<CheckGoinConifg> callback;
    public final GameInfo gameInfo;
    /** Where the check comes from (3: an IM game invite). */
    public final int from;
    /**
     * Starts at 0, so the answer reads "not enough" unless the handler sets 1.
     */
    public int status;

    public CheckGoinConifg(ICommonCallback<CheckGoinConifg> callback, GameInfo gameInfo, int from) {
        this.callback = callback;
        this.gameInfo = gameInfo;
        this.from = from;
    }

    /**
     * The callback is left out of the text.
     */
    @Override
    public String toString() {
        return "CheckGoinConifg{" + gameInfo + ", from=" + from + ", status=" + status + "}";
    }
}
