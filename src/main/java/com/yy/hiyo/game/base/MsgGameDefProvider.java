package com.yy.hiyo.game.base;

import com.yy.framework.core.BaseMsgDef;

/** The game module's message ids. */
public class MsgGameDefProvider extends BaseMsgDef {
    /** Opens the same-screen (play on one phone) game list. */
    public static final int SELECT_SAMESCREEN = generateID();
}
