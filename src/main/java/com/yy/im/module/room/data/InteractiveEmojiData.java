package com.yy.im.module.room.data;

/** An interactive emoji picked on the emoticon panel: its id. */
public class InteractiveEmojiData {
    /**
     * A null or empty id gives no animation from EmojiResourceResolver.
     */
    public String id;
}
