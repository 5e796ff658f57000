/*
 * Reports each incoming message to the callback with source "1" and displayFront false. It then
 * returns a fresh MessageBuilder with no fields set.
 */
package com.yy.im.parse.item;

import androidx.annotation.Nullable;

import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

/**
 * @function 回调方法封装
 */
public class SimpleMsgParser extends MsgParser {

    private ImMsgCallback parseContext;

    public SimpleMsgParser(ImMsgCallback parseContext) {
        this.parseContext = parseContext;
    }


    @Override
    @Nullable
    public MessageBuilder parse(MsgData item) {
        // Notification happens before the builder is created, so every item reaches the callback
        // regardless of its content.
        parseContext.onMsgReceived(item, "1", false);
        return MessageBuilder.newInstance();
    }

}
