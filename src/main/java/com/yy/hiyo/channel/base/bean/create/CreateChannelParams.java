package com.yy.hiyo.channel.base.bean.create;

/** What a new channel is created with: its name and where the creation started. */
public class CreateChannelParams {
    public String name;
    public int from;

    public static class From {
        /**
         * from is a plain int, and obtain does not check it against these values.
         */
        public static final int PLAY_WITH_FRIENDS = 1;
    }

    public static CreateChannelParams obtain(String name, int from) {
        CreateChannelParams params = new CreateChannelParams();
        params.name = name;
        params.from = from;
        return params;
    }
}
