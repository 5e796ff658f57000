/*
 * Opens a banner jump URL by passing it to the IYYUriService from the service manager, and does
 * nothing when either is unavailable.
 */
package com.yy.im.recharge.banner

import com.yy.appbase.service.IYYUriService
import com.yy.appbase.service.ServiceManagerProxy

class UriJumpHandler : BannerPresenter.JumpListener {
    override fun onJumpUrl(jumpUrl: String) {
        ServiceManagerProxy.getServiceManager()?.getService(IYYUriService::class.java)?.let {
            it.handleUriString(jumpUrl)
        }
    }

}
