/*
 * Once the home service is available, asks it to switch to channel 7 with sub page 1 and source 5.
 */
package com.yy.im.pushnotify

import com.yy.appbase.deeplink.data.DeepLinkChannelParam
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.home.IHomeService
import kotlin.jvm.JvmStatic

object HomeChannelRegistrar {
    @JvmStatic
    fun register() {
        ServiceManagerProxy.getInstance().observeService(IHomeService::class.java) {
            it.toChannel(7, DeepLinkChannelParam(subPage = 1, source = 5))
        }
    }

}
