/*
 * Runnable that shows the network-error top toast, posted to the main thread by
 * doSendImageMessage.
 */
package com.yy.im.module.room

import com.yy.appbase.ui.toast.TopToastUtils
import com.yy.base.utils.ResourceUtils
import com.yy.im.R

object ErrorToast : Runnable {
    override fun run() {
        TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.network_error), 0)
    }
}
