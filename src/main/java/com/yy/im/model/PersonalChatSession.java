package com.yy.im.model;

/**
 * A session of a one-to-one conversation with another user.
 */
public abstract class PersonalChatSession<T> extends ChatSession<T> {

    public PersonalChatSession(int type, T lastMessage) {
        super(type, lastMessage);
    }
}
