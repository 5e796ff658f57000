package com.yy.hiyo.game.base.streakwin;

import com.google.gson.annotations.SerializedName;

/** A streak of game wins, as a message gives it (JSON): how many in a row. */
public class StreakWinData {
    /**
     * Gson fills count from the "count" key; when the key is absent count stays 0.
     */
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
