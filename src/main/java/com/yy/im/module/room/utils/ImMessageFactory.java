package com.yy.im.module.room.utils;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.model.ChatMessageData;

/**
 * Makes the messages the client adds to a chat itself.
 */
public class ImMessageFactory {
    /**
     * A text made here in the chat with uid (as game results add), stamped now; it is not sent.
     */
    public static ChatMessageData createChatMessage(String text, long uid) {
        long now = System.currentTimeMillis();
        ImMessageDBBean bean = MessageBuilder.newInstance()
                .content(text)
                .clientSendTime(now)
                .sendTime(now)
                .msgId(now)
                .sendByMe(false)
                .read(true)
                .sessionId(Utils.getSessionId(AccountUtil.getUid(), uid))
                .uid(uid)
                .toUserId(AccountUtil.getUid())
                .contentType(1)
                .builder();
        return new ChatMessageData(bean);
    }
}
