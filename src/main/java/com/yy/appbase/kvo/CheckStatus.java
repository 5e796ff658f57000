package com.yy.appbase.kvo;

import com.yy.appbase.service.model.NetCheckUpload;
import com.yy.base.event.kvo.KvoSource;

/**
 * Where one permission or bound account stands (contacts, location, Facebook, Zalo). Its owner
 * changes permissionState with setValue("permissionState", …), which tells the Kvo bindings.
 */
public class CheckStatus extends KvoSource {
    /** Not checked yet. */
    public static final int UNCHECK = 0;
    /**
     * Given and still valid.
     */
    public static final int AUTH = 1;
    /**
     * Not given, or refused.
     */
    public static final int UNAUTH = 2;
    /** Was given once but has run out (an expired Facebook token, say). */
    public static final int EXPIRE = 3;

    /**
     * One of the four values above. It starts unchecked, so the owner's first check always moves
     * it.
     */
    public int permissionState = UNCHECK;
    /** The server's last answer on whether this source's friends are to be uploaded; null before it. */
    public NetCheckUpload checkNeedUpload;
    /** This source's friends were uploaded (or need none) since the page last looked. */
    public boolean hasUpload;
    /** A fast reload of the found friends was started for this source's upload. */
    public boolean hasFastCheck;
}
