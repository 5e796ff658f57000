package com.yy.im.model;

/**
 * Session type 1: a channel the user joined, one per channel id.
 */
public class ChannelChatSession extends ChatSession<ChannelSessionData> {

    public ChannelChatSession(ChannelSessionData data) {
        super(1, data);
    }

    @Override
    public void refreshData() {
        ChannelSessionData data = getLastMessage();
        // The channel id is the session id, so each channel has one row.
        setSessionId(data.getChannelItem().cid);
        setStatus(1);
        setTitle(data.getChannelItem().name);
        // A channel row shows no summary.
        setSummary("");
    }
}
