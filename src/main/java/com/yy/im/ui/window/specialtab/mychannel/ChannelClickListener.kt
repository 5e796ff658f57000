package com.yy.im.ui.window.specialtab.mychannel

import com.yy.hiyo.channel.base.bean.MyJoinChannelItem

/** Hears a tap on a channel of the user's channel list. */
fun interface ChannelClickListener {
    /**
     * A fun interface, so a Kotlin lambda can stand for it.
     */
    fun onChannelItemClick(channelInfo: MyJoinChannelItem)
}
