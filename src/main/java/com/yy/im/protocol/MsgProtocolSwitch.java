package com.yy.im.protocol;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.utils.SettingFlags;

/**
 * Whether one-to-one messages go over CIM (on) or the legacy IM protocol (off). The server's
 * answer is kept per uid in SettingFlags, so a later start begins with the last known value.
 */
public enum MsgProtocolSwitch {
    INSTANCE;

    /**
     * Stored per uid, for example "key_im_use_cim_123" for uid 123.
     */
    private static final String KEY_PREFIX = "key_im_use_cim_";

    private volatile boolean isSwitch;
    /** The uid whose value the server has given in this run; 0 when none yet. */
    private volatile long fetchedUid;
    /**
     * The uid whose value isSwitch holds now; at 0 a loadSwitch(0) returns off without reading
     * storage.
     */
    private volatile long loadedUid;

    public boolean isSwitch() {
        return isSwitch;
    }

    /** The server's answer for the signed-in user. */
    public void setIsSwitch(boolean on) {
        long uid = AccountUtil.getUid();
        isSwitch = on;
        fetchedUid = uid;
        loadedUid = uid;
        // A uid of 0 keeps the value in memory only and leaves hasFetch false.
        if (uid > 0) {
            SettingFlags.setBoolean(KEY_PREFIX + uid, on);
        }
    }

    /** Takes the value last stored for uid (off when none) as the current one, and returns it. */
    public boolean loadSwitch(long uid) {
        // Storage is read only when the uid changes, so after setIsSwitch the server's value
        // stands for that uid.
        if (uid != loadedUid) {
            loadedUid = uid;
            isSwitch = uid > 0 && SettingFlags.getBoolean(KEY_PREFIX + uid, false);
        }
        return isSwitch;
    }

    /** Whether the server has given its value for the signed-in user in this run. */
    public boolean hasFetch() {
        // After the account changes, this is false until the server answers for the new uid.
        return fetchedUid > 0 && fetchedUid == AccountUtil.getUid();
    }
}
