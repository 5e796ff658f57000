package com.yy.hiyo.relation.base.data;

/** Where a list load stands. */
public enum LoadState {
    /**
     * NONE means no load has been started yet.
     */
    NONE,
    LOADING,
    SUCCESS,
    FAIL
}
