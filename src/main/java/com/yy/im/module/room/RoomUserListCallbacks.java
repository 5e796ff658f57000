/*
 * Holds a nested callback that receives loaded room users as chat message data.
 */
package com.yy.im.module.room;

import com.yy.im.model.ChatMessageData;

import java.util.List;

public interface RoomUserListCallbacks {
    interface UserListCallback {
        void onUsersLoaded(List<ChatMessageData> datas);
    }
}
