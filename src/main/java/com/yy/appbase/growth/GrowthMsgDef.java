package com.yy.appbase.growth;

import com.yy.framework.core.BaseMsgDef;

/**
 * Message ids of the growth (new-user guide) module.
 */
public class GrowthMsgDef extends BaseMsgDef {
    /** An AI user's message reached a new user; data: a Bundle with "ai_uid" and "wait_response". */
    public static final int NEW_USER_RECEIVE_AI_MSG = generateID();
    /** Asked (sync) by the chat page as it opens: a PkMatchInteractionResult when it comes back from a PK match. */
    public static final int PK_MATCH_INTERACTION_RETURN_IM = generateID();
    /** Downloads a game for a new user's shadow AI invite; data: "game_id"; obj: its IGameDownloadCallback. */
    public static final int NEW_USER_SHADOW_AI_GAME_DOWNLOAD = generateID();
}
