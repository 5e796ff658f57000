package com.yy.hiyo.game.base;

/** A PK game message between the game module and its server (its fields are the game module's own). */
public class BaseGameReqBean {
}
