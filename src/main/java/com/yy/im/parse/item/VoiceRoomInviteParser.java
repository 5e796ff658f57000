/*
 * Parses a voice room invite ("vchat") message into a builder with message type 30, using
 * localized invite text as content. Room id, image, packet id, title, owner avatar, room token and
 * the family "inviteUrl" are copied into the builder. The callback is notified with a localized
 * toast string, and while the app is in the foreground a VOICE_ROOM_INVITE_TOAST message with room
 * details is also dispatched. A body that cannot be parsed returns null; a body without "vchat"
 * returns an empty builder.
 */
package com.yy.im.parse.item;

import android.os.Bundle;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.R;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * Title: 语音直播（房间）邀请解析
 */
public class VoiceRoomInviteParser extends MsgParser {
    private ImMsgCallback pushNotifier;

    public VoiceRoomInviteParser(ImMsgCallback pushNotifier) {
        this.pushNotifier = pushNotifier;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData data) {
        Pair<JSONObject,JSONObject> pair = ImMsgUtils.parseMsgJson(data.getMsg());
        JSONObject msgJson = pair.first;
        if (msgJson == null) {
            return null;
        }
        JSONObject msgExt = pair.second;
        MessageBuilder builder = MessageBuilder.newInstance();
        JSONObject chatInfo = msgJson.optJSONObject("vchat");
        // The "family" object is optional; without it, inviteUrl falls back to an empty string in
        // both the builder and the toast bundle.
        JSONObject familyInfo = msgJson.optJSONObject("family");
        if(null != chatInfo){
            builder.content(ResourceUtils.getString(R.string.tips_channel_invite_im_content))
                    .clientSendTime(data.getSendTime())
                    .sendTime(data.getSendTime())
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(data.getSeq()))
                    .sessionId(data.getSessionId())
                    .msgType(30)
                    .uid(data.getFromUid())
                    .roomId(chatInfo.optString("roomid"))
                    .imageUrl(chatInfo.optString("img_url"))
                    .reserve1(chatInfo.optString("packet_id"))
                    .roomName(chatInfo.optString("room_title"))
                    .roomHostAvatar(chatInfo.optString("owner_avatar"))
                    .roomPwdToken(chatInfo.optString("room_token"))
                    .reserve2(familyInfo != null ? familyInfo.optString("inviteUrl", "") : "")
            ;

            pushNotifier.onMsgNotify(data, ResourceUtils.getString(R.string.tips_channel_invite_toast), "", "10");

            //toast提示
            if(RuntimeContext.sIsForeground) {
                // The toast message is only sent while the app is in the foreground; the notify
                // call above runs either way.
                Message msgToast = Message.obtain();
                msgToast.what = BaseMsgDef.VOICE_ROOM_INVITE_TOAST;
                Bundle bundle = new Bundle();
                bundle.putString("roomId",chatInfo.optString("roomid"));
                bundle.putLong("fromUid", data.getFromUid());
                bundle.putString("roomPwdToken", chatInfo.has("room_token") ? chatInfo.optString("room_token") : "");
                // source is read as an int and sent as its decimal string, so 3 becomes "3" and an
                // absent value gives "0".
                bundle.putString("source", msgJson.optInt("source") + "");
                bundle.putString("inviteUrl",  familyInfo != null ? familyInfo.optString("inviteUrl", "") : "");
                msgToast.obj = bundle;
                MsgDispatcher.getInstance().sendMessage(msgToast);
            }
        }
        return builder;
    }
}
