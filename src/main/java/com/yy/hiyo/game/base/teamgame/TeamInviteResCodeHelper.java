package com.yy.hiyo.game.base.teamgame;

import android.content.Context;

import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.ToastUtils;
import com.yy.hiyo.game.base.bean.GameInfo;

/** Tells the user why a team invite's answer failed, by its code. */
public class TeamInviteResCodeHelper {
    /** Shows the failure of code for game (controller: who asked; kept for the game module). */
    public static void handleResCode(long code, Context context, Object controller, GameInfo game) {
        // Example: code 5 with no game shows "Cannot join the game (5)".
        ToastUtils.showToast(context, "Cannot join " + (game == null ? "the game" : game.getGname()) + " (" + code + ")", 0);
    }

    /**
     * Uses the application context, so it works without an activity at hand.
     */
    public static void showToast(long code) {
        ToastUtils.showToast(RuntimeContext.sApplicationContext, "Cannot join the game (" + code + ")", 0);
    }
}
