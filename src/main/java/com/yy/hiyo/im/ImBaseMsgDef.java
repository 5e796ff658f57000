package com.yy.hiyo.im;

import com.yy.framework.core.BaseMsgDef;

/**
 * The IM module's message ids.
 */
public class ImBaseMsgDef extends BaseMsgDef {
    /** obj: a Bundle (content, avatar, title, url) for a friends-joined banner. */
    public static final int MSG_PLAT_FRIEND = generateID();
    /** obj: the OfficialAccountBean to show as a game official toast. */
    public static final int MSG_SHOW_GAME_OFFICIAL_TOAST_NOTIFY = generateID();
}
