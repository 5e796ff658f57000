/*
 * Passes each window callback on to every added listener, in the order they were added, since the
 * set keeps insertion order. A listener added twice is called only once. Only adding is offered,
 * so listeners stay registered for the hub's lifetime.
 */
package com.yy.im.module.room.lifeevent

import com.yy.framework.core.ui.AbstractWindow

class WindowListenerHub : WindowListener {
    private val listeners = mutableSetOf<WindowListener>()

    fun addListener(listener: WindowListener) {
        listeners.add(listener)
    }

    override fun onWindowAttach(window: AbstractWindow) {
        listeners.forEach { it.onWindowAttach(window) }
    }

    override fun onWindowDetach(window: AbstractWindow) {
        listeners.forEach { it.onWindowDetach(window) }
    }

    override fun onWindowShow(window: AbstractWindow) {
        listeners.forEach { it.onWindowShow(window) }
    }

    override fun onWindowHide(window: AbstractWindow) {
        listeners.forEach { it.onWindowHide(window) }
    }
}
