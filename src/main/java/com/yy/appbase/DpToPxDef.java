package com.yy.appbase;

import com.yy.base.utils.ResolutionUtils;

/** Common sizes in px on this screen, worked out once (dp from the name). */
public class DpToPxDef {
    /**
     * These values are fixed when the class first loads, so a later change of display density is
     * not reflected in them.
     */
    public static final int RESOLUTION_5_DP = ResolutionUtils.dip2Px(5);
    public static final int RESOLUTION_18_DP = ResolutionUtils.dip2Px(18);
    public static final int RESOLUTION_20_DP = ResolutionUtils.dip2Px(20);
    public static final int RESOLUTION_40_DP = ResolutionUtils.dip2Px(40);
    public static final int RESOLUTION_100_DP = ResolutionUtils.dip2Px(100);
}
