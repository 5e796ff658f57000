package com.yy.im.recharge.base

import android.content.Context
import com.yy.appbase.ui.widget.YYPlaceHolderView

/**
 * A part of the recharge account's page (its tabs, its banner): shown in its place on the page,
 * living as long as the window, whose life the dispatcher hands it.
 */
abstract class BaseRechargePresenter(
    private val context: Context,
    private val placeHolderView: YYPlaceHolderView?,
    dispatcher: RechargeDispatcher
) {
    private var destroyed = false

    init {
        // Registers during construction, before a subclass's own fields are set.
        dispatcher.register(this)
    }

    fun getContext(): Context = context

    /** The context the page's views are made in. */
    fun getPageContext(): Context = placeHolderView?.context ?: context

    fun getPlaceHolderView(): YYPlaceHolderView? = placeHolderView

    fun isDestroyed(): Boolean = destroyed

    open fun onAttach() {}

    open fun onShow() {}

    open fun onHide() {}

    /**
     * Overrides must call super, or isDestroyed() stays false.
     */
    open fun onDestroy() {
        destroyed = true
    }
}
