package com.yy.appbase.deeplink.data

/** Where a deep link into the channels tab lands: its sub page and the source it came from. */
data class DeepLinkChannelParam(val subPage: Int = 0, val source: Int = 0)
