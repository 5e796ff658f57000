package com.yy.appbase.extensions

import com.yy.base.taskexecutor.YYTaskExecutor

/** Runs block on the main thread: now when already on it, otherwise posted. */
fun onUi(block: () -> Unit) {
    if (YYTaskExecutor.isMainThread()) {
        block()
    } else {
        YYTaskExecutor.postToMainThread { block() }
    }
}
