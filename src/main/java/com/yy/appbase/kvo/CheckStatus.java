package com.yy.appbase.kvo;

import com.yy.base.event.kvo.KvoSource;

/**
 * Where one permission or bound account stands (contacts, location, Facebook, Zalo). Its owner
 * changes permissionState with setValue("permissionState", …), which tells the Kvo bindings.
 */
public class CheckStatus extends KvoSource {
    /** Not checked yet. */
    public static final int UNCHECK = 0;
    public static final int AUTH = 1;
    public static final int UNAUTH = 2;
    /** Was given once but has run out (an expired Facebook token, say). */
    public static final int EXPIRE = 3;

    public int permissionState = UNCHECK;
}
