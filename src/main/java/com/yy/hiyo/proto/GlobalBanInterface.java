package com.yy.hiyo.proto;

import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the signed-in account is banned, as the backend last said, and its dialog.
 */
public enum GlobalBanInterface {
    INSTANCE;

    /**
     * The field is volatile because it may be set and read on different threads. It holds
     * milliseconds since the epoch, compared with currentTimeMillis.
     */
    private volatile long mBanEndTime;

    public void setBanEndTime(long endTime) {
        mBanEndTime = endTime;
    }

    public boolean isBandAction() {
        // An end time of 0, or any past time, means not banned.
        return System.currentTimeMillis() < mBanEndTime;
    }

    /** Shows the ban's dialog; its "time" is what is left of the ban, in seconds. */
    public void notifyBanDialog() {
        try {
            // Division truncates. Example: 90,500 ms left gives "time" 90, and an ended ban gives
            // 0.
            MsgDispatcher.getInstance().sendMessage(BaseMsgDef.SHOW_BANNED_DIALOG,
                    new JSONObject().put("time", Math.max(0, (mBanEndTime - System.currentTimeMillis()) / 1000)).toString());
        } catch (JSONException ignored) {
        }
    }
}
