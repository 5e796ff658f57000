/*
 * A plain mutable holder for a received message, filled through setters. Nothing is checked or
 * required, so any field may still hold 0 or null. The message id comes from seq:
 * NewImData.buildMessageDBBean parses it and falls back to sendTime when it is not a number.
 */
package com.yy.hiyo.im.base;

/**
 * One received IM message, from the legacy pull or from CIM: sender, session, type and inner type,
 * the message text (JSON), the seq that identifies it, and its push fields.
 */
public class MsgData {
    private long fromUid;
    private String avatar;
    private String msg;
    private long msgType;
    private long msgInnertype;
    private String sessionId;
    /**
     * Kept as text; buildMessageDBBean turns "12345" into message id 12345, while a null or
     * non-numeric seq throws NumberFormatException there and the send time becomes the id.
     */
    private String seq;
    private long sendTime;
    private long pushid;
    private String pushTitle;
    private String pushContent;
    private String pushPayload;
    /**
     * Copied as is into the stored row by buildMessageDBBean.
     */
    private String uuid;

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getMsgType() {
        return msgType;
    }

    public void setMsgType(long msgType) {
        this.msgType = msgType;
    }

    public long getMsgInnertype() {
        return msgInnertype;
    }

    public void setMsgInnertype(long msgInnertype) {
        this.msgInnertype = msgInnertype;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    /** Milliseconds. */
    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getPushid() {
        return pushid;
    }

    public void setPushid(long pushid) {
        this.pushid = pushid;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushPayload() {
        return pushPayload;
    }

    public void setPushPayload(String pushPayload) {
        this.pushPayload = pushPayload;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // msg, avatar and the push fields are left out, so a logged message shows its ids, type
        // and time but not its text.
        return "MsgData{seq=" + seq + ", from=" + fromUid + ", session=" + sessionId + ", type=" + msgType
                + ", innerType=" + msgInnertype + ", sendTime=" + sendTime + ", uuid=" + uuid + "}";
    }
}
