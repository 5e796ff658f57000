package com.yy.im.listener;

import java.util.List;

/**
 * Change notices for ID lists, either with a type per ID or with one type for all of them.
 */
public interface IdListChangeListener {
    // ids 和  types 通知
    void onIdsAndTypesChanged(List<Long> ids, List<Integer> types);

    // ids 和 type 通知
    void onIdsChangedWithType(List<Long> ids, int type);
}
