package com.yy.hiyo.channel.base.bean;

/** The "discover group chats" row of a channel list. */
public class DiscoveryGroupItem {
}
