/*
 * Contract that message parsers use to reach the service manager and to report results: sync
 * requests, notifications, received messages, database rows, group updates and room changes.
 */
package com.yy.im.parse;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.IServiceManager;
import com.yy.hiyo.im.base.MsgData;

public interface ImMsgCallback {
    IServiceManager getServiceManager();
    void onSyncRequired();
    void onMsgNotify(MsgData msgData, String title, String content, String uuid);
    void onMsgReceived(MsgData msgData, String title, boolean fromAsync);
    void onDbMsg(ImMessageDBBean dbBean);
    void onGroupUpdate(long sGid, boolean qualification, long uid);
    void onRoomChange(long roomId);
}
