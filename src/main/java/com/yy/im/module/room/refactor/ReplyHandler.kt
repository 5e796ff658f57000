/*
 * Receives the report result on the given looper and shows the submitted notice only when the
 * reply's obj is Boolean true; any other obj is ignored.
 */
package com.yy.im.module.room.refactor

import android.os.Handler
import android.os.Looper
import android.os.Message

class ReplyHandler(private val task : ReplyRunnable, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        (msg.obj as? Boolean)?.let {
            if (it) {
                MessageClickHandler.bridgeShowReportSubmitted(task.owner, task.msgData)
            }
        }
    }
}
