package com.yy.appbase.extensions

import android.view.View
import com.yy.base.taskexecutor.YYTaskExecutor

/** Runs block on the main thread: now when already on it, otherwise posted. */
fun onUi(block: () -> Unit) {
    if (YYTaskExecutor.isMainThread()) {
        block()
    } else {
        YYTaskExecutor.postToMainThread { block() }
    }
}

/** The value, or 0 when there is none. */
fun Long?.orZero(): Long = this ?: 0L

fun Int?.orZero(): Int = this ?: 0

fun Float?.orZero(): Float = this ?: 0f

/** Hides view, taking no room (View.GONE). */
@JvmName("setViewGone")
fun setGone(view: View) {
    view.visibility = View.GONE
}

/** Shows view (View.VISIBLE). */
@JvmName("setViewVisible")
fun setVisible(view: View) {
    view.visibility = View.VISIBLE
}

/** Hides the view, taking no room (View.GONE). */
fun View.setGone() {
    visibility = View.GONE
}

/** Shows the view (View.VISIBLE). */
fun View.setVisible() {
    visibility = View.VISIBLE
}
