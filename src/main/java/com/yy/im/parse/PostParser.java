/*
 * Copies post id, type, time, content and image from a JSON string onto a MessageBuilder. The opt
 * getters turn absent keys into empty strings or zero, and a JSONException prints its stack trace
 * and leaves the builder untouched.
 */
package com.yy.im.parse;

import com.yy.base.utils.json.JsonParser;
import com.yy.hiyo.im.base.data.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PostParser {
    public static void fillPostFromJson(MessageBuilder builder, String jsonStr) {
        try {
            JSONObject jo = JsonParser.obtainJSONObject(jsonStr);
            builder
                    .postId(jo.optString("postid"))
                    .postType(jo.optInt("posttype"))
                    .postTime(jo.optLong("time"))
                    .postContent(jo.optString("content"))
                    .postImage(jo.optString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
