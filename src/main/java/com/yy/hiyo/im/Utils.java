package com.yy.hiyo.im;

public class Utils {
    /**
     * The id of the one-to-one session between two users, the same from either side:
     * "s_" + smaller uid + "_" + larger uid, e.g. "s_10_10001".
     */
    public static String getSessionId(long uid1, long uid2) {
        return "s_" + Math.min(uid1, uid2) + "_" + Math.max(uid1, uid2);
    }
}
