/*
 * Base for the legacy per-type parsers, each turning a MsgData into a MessageBuilder or null.
 */
package com.yy.im.parse;

import androidx.annotation.Nullable;

import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;

public abstract class MsgParser {
    public String parserName = "IImMsgParse";

    @Nullable
    protected abstract MessageBuilder parse(MsgData msgData);
}
