package com.yy.im.recharge.base

import com.yy.framework.core.ui.AbstractWindow

/**
 * Hands the recharge window's life (attached, shown, hidden, detached) to the page's presenters.
 */
class RechargeDispatcher {
    private val presenters = mutableListOf<BaseRechargePresenter>()

    fun register(presenter: BaseRechargePresenter) {
        // A presenter registered twice still hears each event only once.
        if (!presenters.contains(presenter)) {
            presenters.add(presenter)
        }
    }

    fun onWindowAttach(window: AbstractWindow) {
        // A copy is walked, so registering during a callback cannot break the loop; the new
        // presenter misses that event.
        presenters.toList().forEach { it.onAttach() }
    }

    fun onWindowShown(window: AbstractWindow) {
        presenters.toList().forEach { it.onShow() }
    }

    fun onWindowHidden(window: AbstractWindow) {
        presenters.toList().forEach { it.onHide() }
    }

    /** The window is gone: its presenters end and are let go. */
    fun onWindowDetach(window: AbstractWindow) {
        presenters.toList().forEach { it.onDestroy() }
        presenters.clear()
    }
}
