package com.yy.hiyo.bbs.base.service;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.base.utils.SettingFlags;

/**
 * The bbs module's posts, plainly. The post permission status is the one last given by the
 * server's config (kept under "post_permission_status"; 0: may post); each refresh reads it again
 * and counts itself.
 */
public class PostService implements IPostService {
    private int mRefreshCount;

    @Override
    public void getPermissionStatus(ICommonCallback<Integer> callback) {
        synchronized (this) {
            mRefreshCount++;
        }
        int status = SettingFlags.getIntValue("post_permission_status", 0);
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    /** How many times the status was refreshed. */
    public synchronized int getRefreshCount() {
        return mRefreshCount;
    }
}
