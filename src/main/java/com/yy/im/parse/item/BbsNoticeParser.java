/*
 * Parses a post notice into a MessageBuilder and reports any push payload to the callback. When
 * the app is in the foreground, it also posts an in-app notice to the main thread. The builder's
 * content is the "post" object of the first parsed JSON object, and push parsing also sets the
 * builder's source from "push_source". The in-app notice is skipped once after a launch flagged as
 * not-main-action, and whenever the push title or content is empty. The builder is returned in
 * every case.
 */
package com.yy.im.parse.item;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.compress.LaunchState;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsNoticeParser extends MsgParser {
    private ImMsgCallback handler;
    public BbsNoticeParser(ImMsgCallback handler){
        this.handler=handler;
    }
    @Override
    public @Nullable MessageBuilder parse(MsgData messageData) {
        String recvMsg = messageData.getMsg();
        Pair<JSONObject, JSONObject> msg = ImMsgUtils.parseMsgJson(recvMsg);
        JSONObject post = msg.first;
        MessageBuilder builder = MessageBuilder.newInstance();
        // Declared final so the main-thread task below can still read post fields after parse has
        // returned.
        final JSONObject _post=post.optJSONObject("post");
        // The post is serialised for logging only when the log level allows info output.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("MsgInnerBbsNotice", "parseMsg %s", _post.toString());
        }
        // Both send times take the server send time and the sequence string becomes the message
        // id; no content type is set for this notice.
        builder.content(_post.toString())
                .clientSendTime(messageData.getSendTime())
                .sendTime(messageData.getSendTime())
                .sendByMe(false)
                .msgId(StringUtils.parseLong(messageData.getSeq()))
                .sessionId(messageData.getSessionId())
                .msgType(42)
                .uid(messageData.getFromUid());


        /**
         * 处理push信息
         */
        String push = messageData.getPushPayload();
        JSONObject push_json = null;
        String pushSource;
        if (!TextUtils.isEmpty(push)) {
            try {
                push_json = JsonParser.obtainJSONObject(push);
                pushSource = push_json.optString("push_source");
                if (push_json.has("display_front")) {
                    boolean isDisplayFront = push_json.optBoolean("display_front");
                    handler.onMsgReceived(messageData ,pushSource, isDisplayFront);
                } else {
                    handler.onMsgReceived(messageData ,pushSource, false);
                }
                // Integer.valueOf throws NumberFormatException on an empty or non-numeric
                // push_source. The catch below handles it along with JSONException.
                builder.source(Integer.valueOf(pushSource));
            } catch (JSONException | NumberFormatException e) {
                // The raw payload is logged first so the failing input is visible, then the
                // exception is logged.
                MLog.error("MsgInnerBbsNotice","MsgInnerBbsNotice error:%s",push);
                MLog.error("MsgInnerBbsNotice", e);
            }
        }

        // A pending not-main-action flag is consumed here. It is cleared, and this one message
        // returns without an in-app notice, so the next message goes through the checks below.
        if (LaunchState.isNotMainAction()) {
            LaunchState.setNotMainAction(false);
            return builder;
        }

        // An in-app notice needs the app in the foreground and a non-empty push content and title.
        // For example, a background app or a blank title returns the builder at once.
        if (!RuntimeContext.sIsForeground || !StringUtils.isNotEmpty(messageData.getPushContent()) || !StringUtils.isNotEmpty(messageData.getPushTitle())) {
            return builder;
        }
        // The bundle is built later on the main thread, after parse has already returned the
        // builder.
        YYTaskExecutor.postToMainThread(()->{
            try {
                Message handlerMsg = Message.obtain();
                handlerMsg.what = BaseMsgDef.MSG_BBS_TYPE;
                Bundle bundle = new Bundle();
                bundle.putString("content", messageData.getPushContent());
                bundle.putString("avatar", messageData.getAvatar());
                bundle.putString("title", messageData.getPushTitle());

                // getInt, getLong and getString throw JSONException when a key is missing, which
                // aborts the whole notice. The opt calls further down fall back to defaults
                // instead.
                bundle.putInt("sex", _post.getInt("sex"));
                bundle.putLong("uid", _post.getLong("uid"));
                bundle.putString("ppostid", _post.getString("ppostid"));
                bundle.putString("postid", _post.getString("postid"));
                bundle.putInt("posttype", _post.getInt("posttype"));
                bundle.putInt("ppostsource", _post.optInt("ppostsource"));
                bundle.putString("channelid", _post.optString("channelid"));

                bundle.putInt("jumpType", 0);
                // bbsType is 1 when the post has a non-empty "users" array or its "type" equals 0.
                // For example, users [a] gives 1, while no users with type 2 gives 0. "type" is
                // read only when "users" is absent or empty.
                boolean bbsType = (_post.has("users") && _post.getJSONArray("users").length() > 0)
                        || (_post.getInt("type") == 0);
                bundle.putInt("bbsType", bbsType ? 1 : 0);
                bundle.putInt("ptype", _post.optInt("ptype", 0));
                bundle.putInt("notice_type", _post.optInt("notice_type", 0));
                handlerMsg.obj = bundle;
                MsgDispatcher.getInstance().sendMessage(handlerMsg);
            } catch (JSONException e) {
                // On failure the error is logged with an empty tag and no message is dispatched.
                MLog.error("", e);
            }
        });
        return builder;
    }
}
