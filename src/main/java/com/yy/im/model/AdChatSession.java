package com.yy.im.model;

/**
 * The ad the ad row shows: its title and text.
 */
public class AdChatSession {
    public final String title;
    public final String text;

    /**
     * Both fields are set once here and never change.
     */
    public AdChatSession(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
