package com.yy.im.model;

/**
 * What the follow-guide row shows: its kind (1: the guide to the people the user follows).
 */
public class NewAddedRequestMessage {
    private final int type;

    public NewAddedRequestMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
