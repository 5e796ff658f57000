package com.yy.hiyo.bbs.base.service;

import com.yy.appbase.callback.ICommonCallback;

/** Posts (bbs). */
public interface IPostService {
    /**
     * Refreshes whether the signed-in user may post (a permission status); callback, when given,
     * gets it.
     */
    void getPermissionStatus(ICommonCallback<Integer> callback);
}
