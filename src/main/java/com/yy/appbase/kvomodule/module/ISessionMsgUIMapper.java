package com.yy.appbase.kvomodule.module;

import java.util.Map;

/**
 * The row layouts of one session list: the layout id of each session type it shows.
 */
public interface ISessionMsgUIMapper {
    /** The layout id of each session type. */
    Map<Integer, Integer> getLayoutIds();

    /** Which list: 0 a list sized to its rows inside another scrolling view, 1 the main list, 2 the stranger list. */
    int getType();
}
