package com.yy.hiyo.channel;

import com.yy.framework.core.BaseMsgDef;

/** The channel (room) module's message ids. */
public class ChannelBaseMsgDef extends BaseMsgDef {
    /** Opens the discover-group-chats page; obj: its DiscoveryChannelParams. */
    public static final int OPEN_DISCOVERY_GROUP_CHAT = generateID();
}
