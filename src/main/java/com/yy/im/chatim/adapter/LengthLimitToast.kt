/*
 * Runnable singleton that shows the length-exceeds-limit tip as a toast through the application
 * context.
 */
package com.yy.im.chatim.adapter

import com.yy.base.env.RuntimeContext
import com.yy.base.utils.ToastUtils
import com.yy.im.R

object LengthLimitToast : Runnable {
    override fun run() {
        ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.tips_im_length_exceeds_limit)
    }
}
