package com.yy.hiyo.channel.base.bean;

import com.yy.hiyo.channel.publicscreen.BaseImMsg;

/** A channel message shown as a toast: the message, its text, and the room it leads to. */
public class ChannelToastMsg {
    public BaseImMsg msg;
    public CharSequence charSequenceContent;
    /**
     * All fields are public and unset until filled, so any of them may be null.
     */
    public Params params;

    /** The room to enter and its password. */
    public static class Params {
        public String roomId;
        public String password;
    }
}
