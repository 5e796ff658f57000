/*
 * Mutable holder for a send result. The legacy path fills it from the server response, while the
 * CIM path fills it locally with the uuid.
 */
package com.yy.im.protocol;

import ikxd.msg.Uri;

/**
 * @ClassName MsgRequestResult
 * @Description 消息请求回调结果
 */
public class MsgRequestResult {
    /**
     * Stays 0 until a send path sets it.
     */
    private long sendTime = 0;//发出消息的时间
    private String msgSeq;//服务器返回的消息流水号
    private Uri uri;
    /**
     * Filled from server_seq by the legacy send path.
     */
    private String serverSeq;
    private String uuid;

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    @Override
    public String toString() {
        // Only sendTime and msgSeq are printed. The uri, serverSeq and uuid are left out.
        return "MsgRequestResult{" + "sendTime=" + sendTime + ", msgSeq='" + msgSeq + '\'' + '}';
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getServerSeq() {
        return serverSeq;
    }

    public void setServerSeq(String serverSeq) {
        this.serverSeq = serverSeq;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
