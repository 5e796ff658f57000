/*
 * Parses a "notify" IM message into a builder whose content is the raw JSON text of the "notify"
 * object, with message type 42 and content type 17. It then asks IPostService to refresh the
 * posting permission status. The refresh runs on every call, whether or not a "notify" object was
 * found; with no such object the builder stays empty.
 */
package com.yy.im.parse.item;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.bbs.base.service.IPostService;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import org.json.JSONObject;

/**
 * 解析 "notify" 通知消息，并刷新发帖权限状态
 */
public class NotifyMsgParser extends MsgParser {
    private ImMsgCallback pushNotifier;

    public NotifyMsgParser(ImMsgCallback imMsgCallback) {
        this.pushNotifier = imMsgCallback;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData data) {

        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(data.getMsg());
        JSONObject msgJson = pair.first;
        MessageBuilder builder = MessageBuilder.newInstance();
        JSONObject msgExt = msgJson.optJSONObject("notify");
        if (MLog.isLogLevelBlowInfo())
            MLog.info("MsgInnerTagAdmin", "parseMsg %s", String.valueOf(msgExt));

        if (null != msgExt) {
            // The whole notify object is stored as a JSON string, so readers of content must parse
            // it again to get its fields.
            builder.content(msgExt.toString())
                    .clientSendTime(data.getSendTime())
                    .sendTime(data.getSendTime())
                    .sendByMe(false)
                    .msgId(StringUtils.parseLong(data.getSeq()))
                    .sessionId(data.getSessionId())
                    .msgType(42)
                    .contentType(17)
                    .uid(data.getFromUid());
        }

        // Fetched from the global ServiceManagerProxy rather than from pushNotifier's service
        // manager.
        IPostService postService = ServiceManagerProxy.getInstance().getService(IPostService.class);
        postService.getPermissionStatus(null);
        return builder;
    }
}
