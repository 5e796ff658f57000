/*
 * Only logs the outcome of a revoke request at debug level; the failure code and reason are not
 * logged.
 */
package com.yy.im.module.room.refactor

import com.yy.base.logger.MLog
import com.yy.hiyo.im.base.IMsgReqCallback

class RevokeCallback : IMsgReqCallback<Any> {
    override fun onSucceed(message: Any?) {
        MLog.debug("ImClickEventVM", "revokeMsg onSucceed")
    }

    override fun onFailed(code: Long, reason: String) {
        MLog.debug("ImClickEventVM", "revokeMsg onFailed")
    }

}
