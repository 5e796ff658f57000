package com.yy.im.ui.window.specialtab.mychannel

/** The footer of the user's channel list: how many channels it shows. */
data class ChannelFooterItem(val count: Int)
