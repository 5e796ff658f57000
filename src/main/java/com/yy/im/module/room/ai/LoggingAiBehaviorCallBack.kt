/*
 * Logs the outcome of an AI behavior request at info level only. The tag is a fixed prefix joined
 * directly to the caller's sub tag, and neither success nor error triggers any other action.
 */
package com.yy.im.module.room.ai

import com.yy.appbase.analogai.AiBehaviorCallBack
import com.yy.base.logger.MLog

internal class LoggingAiBehaviorCallBack(private val subTag: String) : AiBehaviorCallBack {

    private val tag = "InnerAiBehaviorCallBack"

    override fun onSuccess() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag + subTag, "onSuccess")
        }
    }

    override fun onError() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag + subTag, "onError")
        }
    }
}
