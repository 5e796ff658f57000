/*
 * Plain holder of a channel message's push part: each getter returns what its setter last stored,
 * null until then, and nothing here checks or derives a value.
 */
package com.yy.hiyo.channel.base.bean;

/** The push (offline notice) part of a channel message. */
public class ChannelPushContent {
    private String title;
    private String content;
    private String avatar;
    /**
     * The byte payload and payloadString are separate fields; setting one leaves the other as it
     * was. The array is stored and handed back as the same object, so a caller's later changes to
     * it show through.
     */
    private byte[] payload;
    private String payloadString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getPayloadString() {
        return payloadString;
    }

    public void setPayloadString(String payloadString) {
        this.payloadString = payloadString;
    }
}
