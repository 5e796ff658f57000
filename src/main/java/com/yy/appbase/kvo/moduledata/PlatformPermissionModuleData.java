package com.yy.appbase.kvo.moduledata;

import com.yy.appbase.kvo.CheckStatus;
import com.yy.base.event.kvo.KvoSource;

/** The data of PlatformPermissionModule: where each bindable account stands. */
public class PlatformPermissionModuleData extends KvoSource {
    public final CheckStatus facebookState = new CheckStatus();
    public final CheckStatus zaloState = new CheckStatus();
}
