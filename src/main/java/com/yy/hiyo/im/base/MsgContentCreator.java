package com.yy.hiyo.im.base;

import com.yy.base.logger.MLog;
import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.im.IMPostData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the message text (ImMsgReqParam.msg) of the messages the chat sends, as the parsers on
 * the other side read it: the content under its kind ("pic", "voice"), the extras under
 * "payload".
 */
public enum MsgContentCreator {
    Instance;

    private static final String TAG = "MsgContentCreator";

    /** A picture at url; emojiType tells a sticker (0 for a photo); postData a quoted post. */
    public String initMsgImageContent(String url, String pushStr, int emojiType, IMPostData postData) {
        JSONObject json = new JSONObject();
        try {
            // A null url leaves "url" out of "pic", because org.json's put removes the key for a
            // null value.
            json.put("pic", new JSONObject().put("url", url).put("emoji_type", emojiType));
            json.put("payload", new JSONObject().put("push_str", pushStr == null ? "" : pushStr));
            if (postData != null) {
                json.put("post", JsonParser.toJson(postData));
            }
        } catch (JSONException e) {
            // On a JSON error the text is still returned, holding whatever was put before the
            // error.
            MLog.error(TAG, e);
        }
        return json.toString();
    }

    /** A voice clip at url, duration seconds long, in the chat sessionId. */
    public String initVoiceImMsgContent(String url, long duration, String sessionId) {
        JSONObject json = new JSONObject();
        try {
            // duration is written as a JSON number, e.g. 12 for a twelve-second clip.
            json.put("voice", new JSONObject().put("url", url).put("duration", duration));
            json.put("payload", new JSONObject().put("session_id", sessionId == null ? "" : sessionId));
        } catch (JSONException e) {
            MLog.error(TAG, e);
        }
        return json.toString();
    }

    public String initVoiceImMsgContent(String url, int duration, String sessionId) {
        // Widened to long; the text is the same as the long overload gives.
        return initVoiceImMsgContent(url, (long) duration, sessionId);
    }
}
