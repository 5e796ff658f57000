package com.yy.appbase.data.oas;

import org.json.JSONObject;

/** One message of an official account's notice. */
public class OfficialAccountsMsgDb {
    private String msgId;
    private String title;
    private String content;
    private String imageUrl;
    private String jumpUrl;
    private String payload;

    /** The message the JSON object gives (msgId, title, content, imageUrl, jumpUrl). */
    public static OfficialAccountsMsgDb fromJson(JSONObject json) {
        OfficialAccountsMsgDb msg = new OfficialAccountsMsgDb();
        msg.msgId = json.optString("msgId");
        msg.title = json.optString("title");
        msg.content = json.optString("content");
        msg.imageUrl = json.optString("imageUrl");
        msg.jumpUrl = json.optString("jumpUrl");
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

    /** The JSON the message was made from. */
    public String getPayload() {
        return payload;
    }
}
