package com.yy.appbase;

import com.yy.base.utils.ResolutionUtils;

/** Common sizes in pixels for this device's density. */
public final class DpToPxDef {
    public static final int RESOLUTION_5_DP = ResolutionUtils.dip2Px(5);
    public static final int RESOLUTION_40_DP = ResolutionUtils.dip2Px(40);

    private DpToPxDef() {
    }
}
