package com.yy.hiyo.game.base;

import com.yy.framework.core.NotificationDef;

/**
 * The game module's notification ids.
 */
public class GameNotificationDef {
    /** The user accepted a game invite; extObj: the inviter's uid (Long). */
    public static final int GAME_ACCEPT_INVITE = NotificationDef.generateNotificationID();
    /** The user liked the other player after a game; extObj: that uid (Long). */
    public static final int GAME_RESULT_LIKE = NotificationDef.generateNotificationID();
    /** A PK invite was refused: the game is full. */
    public static final int GAME_FULL = NotificationDef.generateNotificationID();
    /** A PK invite was refused: the game is under maintenance. */
    public static final int GAME_MAINTAINING = NotificationDef.generateNotificationID();
    /** A PK invite was refused: the server has no such game. */
    public static final int GAME_MATCH_NOT_HAVE = NotificationDef.generateNotificationID();
}
