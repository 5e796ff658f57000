package com.yy.hiyo.social.base;

import com.yy.framework.core.BaseMsgDef;

/** The social module's message ids. */
public class SocialBaseMsgDef extends BaseMsgDef {
    /** A match notification was tapped; obj: the matched uid (Long). */
    public static final int WEMEET_MATCH_NOTIFICATION_CLICKED = generateID();
}
