/*
 * Hands sensitive-word notices to ImOufOfLineManager's out-of-line handler and returns null, so no
 * chat message is created here.
 */
package com.yy.im.parse.item;

import androidx.annotation.Nullable;

import com.yy.base.logger.MLog;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.controller.ImOufOfLineManager;
import com.yy.im.parse.MsgParser;

/**
 * @description 敏感词消息通知
 */
public class SensitiveWordMessageItem extends MsgParser {

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "敏感词消息");
        }
        ImOufOfLineManager.INSTANCE.onReceiveOutOfLine(item);
        return null;
    }
}
