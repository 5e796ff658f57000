package com.yy.framework.core;

/**
 * Ids of the report module's messages. A report carries in its data "targetUid" and "textList"
 * and is answered through msg.replyTo with a Message whose obj is a Boolean, true when the report
 * went through.
 */
public class ReportMsgDef extends BaseMsgDef {
    /** A report of a user by texts (and pictures) of the chat. */
    public static final int IMG_TEXT = generateID();
    /** A report of a user by texts and pictures of the chat ("contentsList", "imgUrlsList"). */
    public static final int IM_TEXT = generateID();
    /** A report of a user by a voice message of the chat ("audioList"). */
    public static final int IM_AUDIO = generateID();
}
