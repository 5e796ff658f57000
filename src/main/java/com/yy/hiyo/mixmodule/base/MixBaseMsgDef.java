package com.yy.hiyo.mixmodule.base;

import com.yy.framework.core.BaseMsgDef;

/**
 * Message ids of the mixed module (feedback and the like).
 */
public class MixBaseMsgDef extends BaseMsgDef {
    /** Opens the feedback window; arg1: the feedback type, arg2: where from; data: "feedback_content". */
    public static final int SHOW_WINDOW_FEEDBACK = generateID();
}
