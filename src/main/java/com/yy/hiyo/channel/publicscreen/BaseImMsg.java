/*
 * Plain holder of a public-screen message's id, sender uid and push content, set one by one after
 * construction; until they are set, the id and push content are null and the sender is 0.
 */
package com.yy.hiyo.channel.publicscreen;

import com.yy.hiyo.channel.base.bean.ChannelPushContent;

/**
 * A message on a channel's public screen.
 */
public class BaseImMsg {
    private String msgId;
    private long from;
    private ChannelPushContent groupPushContent;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** The sender's uid. */
    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public ChannelPushContent getGroupPushContent() {
        return groupPushContent;
    }

    public void setGroupPushContent(ChannelPushContent groupPushContent) {
        this.groupPushContent = groupPushContent;
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name, so subclasses print under their own name; the push
        // content is left out.
        return getClass().getSimpleName() + "{msgId=" + msgId + ", from=" + from + "}";
    }
}
