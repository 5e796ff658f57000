/*
 * Keeps the signed-in account's state in static fields. Only the uid and the register time have
 * setters here; the other flags keep their defaults of false, 0 and "". getAccountSetting opens a
 * preferences file chosen by the current uid.
 */
package com.yy.appbase.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.base.env.RuntimeContext;

public class AccountUtil {
    /**
     * Marked volatile so a uid set on one thread is seen by reads on others. The other fields are
     * not volatile.
     */
    private static volatile long sUid;
    private static boolean sLoginByGuest;
    private static boolean sShowZaloBind;
    private static boolean sHideFacebookBind;
    private static int sLoginType;
    private static long sRegisterTime;
    private static String sRealCountry = "";

    public static long getUid() {
        return sUid;
    }

    public static void setUid(long uid) {
        sUid = uid;
    }

    public static boolean isLoginByGuest() {
        return sLoginByGuest;
    }

    public static boolean isShowZaloBind() {
        return sShowZaloBind;
    }

    public static boolean hideFacebookBind() {
        return sHideFacebookBind;
    }

    public static int getsLoginType() {
        return sLoginType;
    }

    public static long getRegisterTime() {
        return sRegisterTime;
    }

    /** When the signed-in user registered (ms), as the sign-in answer tells. */
    public static void setRegisterTime(long registerTime) {
        sRegisterTime = registerTime;
    }

    public static String realCountry() {
        return sRealCountry;
    }

    public static SharedPreferences getAccountSetting() {
        // The file name follows the current uid, so uid 10001 gives "account_setting_10001" and a
        // read before setUid opens "account_setting_0". RuntimeContext.sApplicationContext must
        // already be set.
        return RuntimeContext.sApplicationContext.getSharedPreferences("account_setting_" + sUid, Context.MODE_PRIVATE);
    }
}
