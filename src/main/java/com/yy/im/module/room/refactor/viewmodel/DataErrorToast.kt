/*
 * Shows a top error toast with the data-error string, passing 0 as the duration argument, when
 * run.
 */
package com.yy.im.module.room.refactor.viewmodel

import com.yy.appbase.ui.toast.TopToastUtils
import com.yy.base.utils.ResourceUtils
import com.yy.im.R

internal object DataErrorToast : Runnable {
    override fun run() = TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.data_error), 0)

}
