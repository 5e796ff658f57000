/*
 * Handles a new-friend push. It records the new friend's uid in the friend service, asks the
 * callback to notify with the push text, and reports the friend count and a friend-added event. It
 * returns null, so no chat message is built.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.appsflyer.AppsFlyerEvent;
import com.yy.appbase.appsflyer.AppsFlyerHelper;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.hiyo.relation.base.friend.IFriendServices;
import com.yy.hiyo.relation.base.friend.data.FriendInfoList;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * @description 新好友提醒消息
 */
public class NewFriendMessageItem extends MsgParser {

    public NewFriendMessageItem(ImMsgCallback context) {
        this.context = context;
    }

    private ImMsgCallback context;

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        JSONObject payloadJson = msgJson.second;

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "NewFriend");
        }
        JSONObject newFriendObj = msgObj.optJSONObject("nf");
        // The friend service may be absent; each use below checks it for null.
        IFriendServices iFriendServices = ServiceManagerProxy.getService(IFriendServices.class);
        if (newFriendObj != null) {
            long uid = newFriendObj.optLong("uid");
            int ntype = newFriendObj.optInt("ntype");
            if (iFriendServices != null) {
                iFriendServices.addNewFriendUid(uid);
            }
        }
        // The notification is sent even when "nf" is missing or the friend service is unavailable.
        context.onMsgNotify(item, item.getPushContent(), "", "10");
        if (iFriendServices != null) {
            // The friend list size goes into the event name; for example, 12 friends gives
            // KEY_FRIEND_NUM + "_12".
            FriendInfoList friendInfoList = iFriendServices.reqFriendList(false);
            // 上报好友数
            AppsFlyerHelper.INSTANCE.reportEvent(new AppsFlyerEvent(AppsFlyerEvent.KEY_FRIEND_NUM + "_" + friendInfoList.getFriendList().size()));
            // 上报好友增加数
            AppsFlyerHelper.INSTANCE.reportEvent(new AppsFlyerEvent(AppsFlyerEvent.KEY_ADD_FRIEND_NUM));
        }
        return null;
    }
}
