package com.yy.hiyo.im;

/**
 * Tells the app's own system accounts from users.
 */
public class UidUtils {
    /** The official team's account. */
    public static final long OFFICIAL_UID = 10L;
    /** The recharge (payments) account. */
    public static final long RECHARGE_UID = 13L;

    /** True for the app's system accounts, whose messages are notices rather than chat. */
    public static boolean isSpecialUid(long uid) {
        // Only these two uids count; any other uid, system or not, is treated as a user here.
        return uid == OFFICIAL_UID || uid == RECHARGE_UID;
    }
}
