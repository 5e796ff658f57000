/*
 * Turns a red dot into a runnable: running it calls the callback and then hides the dot.
 * Visibility and change listeners are passed straight to the wrapped dot, so a hidden dot marks
 * the task as done or cancelled.
 */
package com.yy.im.module.room.ai

import com.yy.appbase.reddot.IRedDot
import com.yy.appbase.reddot.IRedDotChangedListener

@Suppress("EXPERIMENTAL_API_USAGE")
internal class RedDotTask(private val redDot: IRedDot, private val callback: () -> Unit) : IRedDot, Runnable {
    override fun run() {
        callback()
        // Runs after the callback, so if the callback throws the dot stays visible.
        setVisible(false)  // 任务执行完
    }

    override fun isVisible(): Boolean {
        return redDot.isVisible
    }

    override fun setChangedListener(listener: IRedDotChangedListener?) {
        redDot.setChangedListener(listener)
    }

    override fun setVisible(visible: Boolean) {
        redDot.setVisible(visible)
    }
}
