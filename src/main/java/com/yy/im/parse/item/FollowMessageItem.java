/*
 * Handles a mutual-follow push. When the message has an "mf" object, it looks up the sender's
 * local relation and sends a follow request for it. It then reports an add-friend event and
 * broadcasts a match notification carrying the sender uid. parse returns null on every path, so
 * the caller gets only these side effects and never a chat message.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.appsflyer.AppsFlyerEvent;
import com.yy.appbase.appsflyer.AppsFlyerHelper;
import com.yy.appbase.notify.NotificationIdDef;
import com.yy.appbase.push.tips.PushPermissionTipManager;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.RelationInfo;
import com.yy.im.parse.MsgParser;

import net.ihago.room.srv.follow.EPath;

import org.json.JSONObject;

/**
 * @description 互相关注消息
 */
public class FollowMessageItem extends MsgParser {

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        Pair<JSONObject, JSONObject> msgJson = ImMsgUtils.parseMsgJson(item.getMsg());
        JSONObject msgObj = msgJson.first;
        JSONObject payloadJson = msgJson.second;

        // Without "mf", nothing else runs and null is returned.
        JSONObject follow = msgObj.optJSONObject("mf");
        if (null != follow) {
            // optLong yields 0 when "uid" is absent, and that 0 is then used for the lookup, the
            // follow request and the notification.
            long fromUid = follow.optLong("uid");
            // The relation is read from the local cache and passed straight to requestFollow with
            // the "other" path value.
            RelationInfo relationInfo = ((IRelationService) ServiceManagerProxy.getInstance().getService(IRelationService.class))
                    .getRelationLocal(fromUid);

            ((IRelationService) ServiceManagerProxy.getInstance().getService(IRelationService.class))
                    .requestFollow(relationInfo, EPath.PATH_OTHER.getValue());

            // Reporting runs once the follow request has been issued; its outcome is not awaited.
            // The match notification is sent afterwards.
            reportAddFriend();

            NotificationCenter.getGlobalInstance().notify(Notification
                    .obtain(NotificationIdDef.WEMEET_MATCH, fromUid));
        }
        return null;
    }

    /**
     * Sends the "add_friend" analytics event, then lets the push-permission tip manager decide
     * whether to prompt, using the add-friend source.
     */
    private void reportAddFriend() {
        AppsFlyerHelper.INSTANCE.reportEvent(new AppsFlyerEvent().eventId("add_friend"));
        PushPermissionTipManager.checkToShowPushDialog(PushPermissionTipManager.Source.ADD_FRIEND);
    }
}
