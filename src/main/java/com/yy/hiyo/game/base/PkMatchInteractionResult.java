package com.yy.hiyo.game.base;

/**
 * What a PK match interaction hands back when it returns to the chat page: the panel to open and
 * the action taken (1: confirmed), each null when not given.
 */
public class PkMatchInteractionResult {
    private final Integer panelOpenType;
    private final Integer action;

    /**
     * Integer, not int, so "not given" (null) differs from 0; unboxing a null into an int throws
     * NullPointerException.
     */
    public PkMatchInteractionResult(Integer panelOpenType, Integer action) {
        this.panelOpenType = panelOpenType;
        this.action = action;
    }

    public Integer getPanelOpenType() {
        return panelOpenType;
    }

    public Integer getAction() {
        return action;
    }
}
