package com.yy.im.module.room.data;

import com.google.gson.annotations.SerializedName;

/**
 * An official game picture-text message ("gpictxt"): its text and the game it is about.
 */
public class OfficialGamePushInfo {
    @SerializedName("content")
    public String content;
    /**
     * The JSON key is "gameId"; the annotation lets the field be named gid.
     */
    @SerializedName("gameId")
    public String gid;
}
