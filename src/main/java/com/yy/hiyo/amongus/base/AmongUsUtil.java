package com.yy.hiyo.amongus.base;

import android.os.Bundle;
import android.os.Message;

import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;

/** Ways into the Among Us game. */
public class AmongUsUtil {
    /** The Among Us game's page; extra, when a Bundle, goes with it. */
    public static void toAmongUsPage(Object extra) {
        Message msg = Message.obtain();
        msg.what = BaseMsgDef.OPEN_AMONG_US_PAGE;
        // Any other extra, null included, is dropped and the message goes without data.
        if (extra instanceof Bundle) {
            msg.setData((Bundle) extra);
        }
        MsgDispatcher.getInstance().sendMessage(msg);
    }
}
