package com.yy.appbase.kvomodule.callback;

import com.yy.appbase.kvo.FindFriend;

import java.util.List;

/** The answer to PlatformPermissionModule.loadFriendsData; source is the caller's tag. */
public interface ILoadFindFriendsData {
    /**
     * From PlatformPermissionModuleImpl, type is always 0 and list is the one just set as
     * findFriendList.
     */
    void onLoadSuccess(Object source, List<FindFriend> list, int type);

    void onLoadError(Object source, int error, String errorStr, int type);

    /** Whether the module should ask again after an error. */
    boolean onRetry(Object source, int type);
}
