/*
 * Interface for loading profiles of given uids, with results delivered through a callback.
 */
package com.yy.im.module.room;

import com.yy.appbase.service.callback.OnProfileListCallback;

import java.util.List;

public interface ProfileListLoader {
    void loadProfiles(List<Long> uidList, OnProfileListCallback callback);
}
