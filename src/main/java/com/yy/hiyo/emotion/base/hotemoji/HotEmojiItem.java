package com.yy.hiyo.emotion.base.hotemoji;

/** An emoji of the emoticon panel's hot list: its text. */
public class HotEmojiItem {
    public final String emoji;

    /**
     * The emoji is plain text, set once and read directly.
     */
    public HotEmojiItem(String emoji) {
        this.emoji = emoji;
    }
}
