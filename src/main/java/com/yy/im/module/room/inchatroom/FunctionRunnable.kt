/*
 * Wraps a Kotlin lambda as a Runnable so the same instance can be posted to and later removed from
 * a task queue.
 */
package com.yy.im.module.room.inchatroom

internal class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
