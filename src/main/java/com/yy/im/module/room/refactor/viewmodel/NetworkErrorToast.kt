/*
 * Shows a top error toast asking the user to check the network and retry, when run.
 */
package com.yy.im.module.room.refactor.viewmodel

import com.yy.appbase.ui.toast.TopToastUtils
import com.yy.base.utils.ResourceUtils
import com.yy.im.R

internal object NetworkErrorToast : Runnable {
    override fun run() = TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.check_network_and_retry), 0)
}
