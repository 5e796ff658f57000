package com.yy.appbase.growth;

import com.yy.framework.core.BaseMsgDef;

/**
 * Message ids of the growth (new-user guide) module.
 */
public class GrowthMsgDef extends BaseMsgDef {
    /** An AI user's message reached a new user; data: a Bundle with "ai_uid" and "wait_response". */
    public static final int NEW_USER_RECEIVE_AI_MSG = generateID();
}
