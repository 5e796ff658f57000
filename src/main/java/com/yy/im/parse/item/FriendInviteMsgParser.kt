/*
 * Turns a friend-invite push into a received chat message. In the background, only the payload's
 * push_source is reported through the callback. In the foreground, the payload's jump url and the
 * first friend's avatar are posted on the main thread as a MSG_PLAT_FRIEND message, and its Bundle
 * also holds the push title and content. In both cases buildInviteMessage then packs every listed
 * friend into a DigestData that is stored as JSON content. Any exception along the way is logged
 * and makes the parse return null.
 */
package com.yy.im.parse.item

import android.os.Bundle
import android.os.Message
import com.yy.appbase.data.InviteFriendData
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.StringUtils
import com.yy.base.utils.URLUtils
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.MsgDispatcher
import com.yy.hiyo.im.ImBaseMsgDef
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.im.model.DigestData
import com.yy.im.parse.ImMsgCallback
import com.yy.im.parse.MsgParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * The callback hears only about messages that arrive while the app is in the background, together
 * with their push source.
 */
class FriendInviteMsgParser(private val callback: ImMsgCallback) : MsgParser() {
    override fun parse(data: MsgData): MessageBuilder? {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("MsgInnerFriendInvite", data.toString());
        }
        try {
            val payload = data.getPushPayload();
            // Background path: no in-app notice is posted. The callback gets the message, its
            // push_source (empty if the key is absent, as optString gives) and false.
            if (!RuntimeContext.sIsForeground) {
                val obj: JSONObject = JsonParser.obtainJSONObject(payload);
                if (!payload.isNullOrEmpty()) {
                    val source: String = obj.optString("push_source");
                    callback.onMsgReceived(data, source, false);
                }
            } else {
                val `object`: JSONObject = JsonParser.obtainJSONObject(data.getMsg());
                val payloadObj: JSONObject = JsonParser.obtainJSONObject(data.getPushPayload());
                // Both start empty, so the Bundle below always carries url and avatar keys, even
                // when the payload has no appjump or the message has no friends array.
                var tuneUrl = "";
                var avatar = "";
                if (payloadObj.has("appjump")) {
                    tuneUrl = payloadObj.optJSONObject("appjump").optString("url");
                }
                if (`object`.has("friends")) {
                    val friends: JSONArray? = `object`.optJSONArray("friends");
                    if (friends != null) {
                        // Only the first friend's avatar goes into the in-app notice, while
                        // buildInviteMessage walks the whole array.
                        avatar = friends.getJSONObject(0).optString("avatar");
                    }
                }
                // These are read here so that the Runnable, which runs later on the main thread,
                // captures plain strings.
                val title = data.getPushTitle();
                val content = data.getPushContent();
                YYTaskExecutor.postToMainThread(object : Runnable {
                    override fun run() {
                        val msg: Message = Message.obtain();
                        msg.what = ImBaseMsgDef.MSG_PLAT_FRIEND;
                        val extras = Bundle();
                        extras.putString("content", content);
                        extras.putString("avatar", avatar);
                        extras.putString("title", title);
                        extras.putString("url", tuneUrl);
                        msg.obj = extras;
                        MsgDispatcher.getInstance().sendMessage(msg);
                    }
                });
            }
            // Both branches reach this line, so the message is built whether or not the app is in
            // the foreground.
            return buildInviteMessage(data);
        } catch (e: Exception) {
            MLog.error("MsgInnerFriendInvite", e);
        }
        return null;
    }

    //构建消息
    private fun buildInviteMessage(data: MsgData): MessageBuilder? {
        val builder: MessageBuilder = MessageBuilder.newInstance();
        val `object`: JSONObject = JsonParser.obtainJSONObject(data.getMsg());
        if (`object`.has("friends")) {
            val friends: JSONArray? = `object`.optJSONArray("friends");
            if (friends != null) {
                val headIcons: MutableList<String> = ArrayList();
                val friendDatas: MutableList<InviteFriendData> = ArrayList();
                val length: Int = friends.length();
                for (i in 0 until length) {
                    val item: String = friends.getJSONObject(i).optString("avatar");
                    headIcons.add(item);
                    val nick: String = friends.getJSONObject(i).optString("nick");
                    friendDatas.add(
                        InviteFriendData(
                            nick,
                            friends.getJSONObject(i).optLong("uid"),
                            friends.getJSONObject(i).optInt("type")
                        )
                    );
                }
                val inviteFriendData: DigestData = DigestData();
                inviteFriendData.setTs(data.getSendTime());
                inviteFriendData.setContent(data.getPushContent());
                inviteFriendData.setInviteAvatar(JsonParser.toJson(headIcons));
                inviteFriendData.setInviteFriendData(JsonParser.toJson(friendDatas));
                // Type 10 here, and msgType 42 and contentType 17 below, are fixed values that
                // this parser always writes.
                inviteFriendData.setType(10);
                val payloadObj: JSONObject = JsonParser.obtainJSONObject(data.getPushPayload());
                if (payloadObj.has("appjump")) {
                    // The payload's jump url gets backToAddFriend=false appended. Without appjump,
                    // the digest has no jump url.
                    inviteFriendData.setJumpUrl(
                        URLUtils.addParam(
                            payloadObj.optJSONObject("appjump").optString("url"),
                            "backToAddFriend",
                            "false"
                        )
                    );
                }
                // The send time fills both the client and server times, and the seq string is
                // parsed into the numeric msgId. sendByMe(false) records the message as received
                // from the sender's uid.
                builder.content(JsonParser.toJson(inviteFriendData)).clientSendTime(data.getSendTime())
                    .sendTime(data.getSendTime()).sendByMe(false).msgId(StringUtils.parseLong(data.getSeq()))
                    .sessionId(data.getSessionId()).msgType(42)
                    .contentType(17).uid(data.getFromUid());
                return builder;
            }
        }
        return null;
    }
}
