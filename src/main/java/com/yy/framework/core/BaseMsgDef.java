package com.yy.framework.core;

/**
 * Message ids. generateID() hands out ids in declaration order, so each holder that extends this
 * class gets its own unique run of values.
 */
public class BaseMsgDef {
    private static int sNextId = 1;

    protected static synchronized int generateID() {
        return sNextId++;
    }

    public static final int IM_GET_MSG_HISTROY = generateID();
    public static final int SHOW_BANNED_DIALOG = generateID();
}
