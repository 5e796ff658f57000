package com.yy.appbase.data.oas;

import org.json.JSONObject;

/** One message of an official account's notice. */
public class OfficialAccountsMsgDb {
    private String msgId;
    private String title;
    private String content;
    private String imageUrl;
    private String jumpUrl;
    private int msgType;
    private long timestamp;
    /** The message's JSON as given: a card's payload (title, content, img_url, button...). */
    private String raw;
    private String payload;

    /** The message the JSON object gives (msgId, title, content, imageUrl, jumpUrl). */
    public static OfficialAccountsMsgDb fromJson(JSONObject json) {
        OfficialAccountsMsgDb msg = new OfficialAccountsMsgDb();
        // Missing keys read as "" or 0 (optString, optInt, optLong), so a timestamp of 0 means
        // none was given.
        msg.msgId = json.optString("msgId");
        msg.title = json.optString("title");
        msg.content = json.optString("content");
        msg.imageUrl = json.optString("imageUrl");
        msg.jumpUrl = json.optString("jumpUrl");
        msg.msgType = json.optInt("msgType");
        msg.timestamp = json.optLong("timestamp");
        // The whole object is kept as text, so keys this class does not read survive.
        msg.raw = json.toString();
        msg.payload = json.toString();
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getMsgType() {
        return msgType;
    }

    /** When the message was sent (ms); 0 until known. */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Replaces the time that was read from the JSON.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRaw() {
        return raw;
    }

    /** The JSON the message was made from. */
    public String getPayload() {
        return payload;
    }
}
